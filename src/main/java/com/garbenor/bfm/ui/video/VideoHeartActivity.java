/*
 * Shows one video activity: a playable video with a polled seek bar, its description, a grid of
 * people who sent love, and a comment list, all as sections of one list, plus a send-love button,
 * a red-packet button and a comment box. onCreate registers HTTP runners by event code and
 * requests the detail, and onEventRunEnd dispatches every result by that code. A successful detail
 * load fills mHeartVideoData, which the click handlers, sharing and the red-packet flow then read.
 * Sending love and posting a comment both end by requesting the detail again, so the grid and
 * comments refresh. Playback state is shared through mPause and the seek bar's self-rescheduling
 * run().
 */
package com.garbenor.bfm.ui.video;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.media.UMImage;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.AlphaTitleActivity;
import com.garbenor.bfm.ui.competition.ReceiveMatchRedPacketRunner;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.gold.RedpacketsActivity;
import com.garbenor.bfm.ui.user.ReportPlugin;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.video.adapter.VideoCommentAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoTitleBarAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoViewAdapter;
import com.garbenor.bfm.ui.video.model.HeartVideoData;
import com.garbenor.bfm.ui.video.model.VideoComment;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.dialog.LevelUpDialog;
import com.garbenor.bfm.view.dialog.LoveDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.extention.adapter.BlankGradientAdapter;
import com.garbenor.extention.adapter.ExpandableTextAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoHeartActivity extends AlphaTitleActivity
			implements Runnable,View.OnClickListener,View.OnTouchListener,SeekBar.OnSeekBarChangeListener,
					MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener,
					LoveDialog.OnInputCompleteListener,
					VideoCommentEditView.VideoCommentEditViewCallback,VideoCommentAdapter.CommentClickListener{

	/**
	 * mId is the activity id taken from the launching intent and sent with every request. mMoney
	 * is copied from the detail's y_money and stays empty until the first load, which keeps the
	 * love dialog closed until then.
	 */
	private String mId,mMoney;
	/**
	 * mPause is true only between onPrepared and the next completion or error, so a play tap
	 * resumes the prepared video instead of reloading its path.
	 */
	private boolean mIsFirst = true,mPause;
	/**
	 * Null until the first successful detail load; handlers that read it return early or do
	 * nothing while it is null.
	 */
	private HeartVideoData mHeartVideoData;
	@ViewInject(click="onClick",id=R.id.btn_custom_service)
	Button mButtonCusService;
	@ViewInject(click="onClick",id=R.id.btn_send_love)
	Button mButtonSendLove;

	@ViewInject(click="onClick",id=R.id.et_video_comment)
	VideoCommentEditView mEditViewVideoComment;
	/**
	 * Target of the comment being written; null means a top-level comment, sent with reply_uid
	 * "0".
	 */
	private VideoComment mReplyComment;
	
	@ViewInject(id=R.id.ll_comment_layout)
	LinearLayout mLinearLayoutCommentLayout;
	
	@ViewInject(id=R.id.tv_time)
	TextView mTextViewTime;
	
	@ViewInject(click="onClick",id=R.id.btn_comment)
	Button mButtonComment;
	@ViewInject(id=R.id.et_input_comment)
	EditText mEditTextComment;
	@ViewInject(click="onClick",id=R.id.btn_commit_comment)
	Button mButtonCommitComment;
	private InputMethodManager mIMM;
	
	private VideoViewAdapter mVideoViewAdapter;

	private VideoCommentAdapter mVideoCommentAdapter;
	
	private ExpandableTextAdapter mExpandableTextAdapter;
	
	private DetLoveAdapter mDetLoveAdapter;
	
	private ImageView mImageViewRedButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id is read before the base class's onCreate so it is already set if that setup
		// reaches code that uses it.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);

		initView();
		// Each runner is keyed by an event code; pushEvent with the same code starts it, and the
		// outcome comes back to onEventRunEnd.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoDetlove, new SimpleGetDetailRunner("/activity/detlove", HeartVideoData.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SendLove, new SendLoveRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ReceiveMatchRedPacket, new ReceiveMatchRedPacketRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoHeartComment, new SimpleRunner("/activity/postcomm"));
		registerPlugin(new ReportPlugin());
		
		setTheme(R.style.ActionSheetStyleIOS7);
		
		mViewRight = addTextButtonInTitleRight(R.string.share);
		
		getListView().setOnScrollListener(this);
		// The first detail request; until it completes the page shows empty sections.
		pushEvent(BFMEventCode.HTTP_VideoDetlove, mId);
	}

	private void initView() {
		disableRefresh();
		// Binds the @ViewInject fields, so it must run before mEditViewVideoComment is used below.
		FinalActivity.initInjectedView(this);
		// The red-packet button floats over the content at the bottom-right, 91dp up and 10dp in,
		// and stays invisible until a detail load reports has_red.
		mImageViewRedButton = new ImageView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
		lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		
		lp.bottomMargin = SystemUtils.dipToPixel(this, 91);
		lp.rightMargin = SystemUtils.dipToPixel(this, 10);
		mImageViewRedButton.setImageResource(R.drawable.lucky_btn3);
		mImageViewRedButton.setOnClickListener(this);
		
		addContentView(mImageViewRedButton, lp);
		mImageViewRedButton.setVisibility(View.INVISIBLE);
		
		mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		mEditViewVideoComment.setCallback(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.video_info_title;
		ba.mActivityLayoutId = R.layout.activity_videoheart;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The friend-circle share needs the loaded title and cover, so it does nothing before the
		// detail arrives.
		new ShareActionSheet(this, createShareInfo(mId), 1)
		.setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
			
			@Override
			public void onFriendcircleShare() {
				if(mHeartVideoData == null){
					return;
				}
				FCShareInfo shareInfo = new FCShareInfo("8", mId, mHeartVideoData.pic, mHeartVideoData.title);
				FCUtils.shareToFriendCircle(VideoHeartActivity.this, shareInfo);
			}
		})
		.show();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On every finger-up outside the comment box, the keyboard and the box are hidden; super
		// is still called, so the touch reaches its target as usual.
		if(ev.getAction() == MotionEvent.ACTION_UP){
            if(!isEditScopeTouched(ev, mLinearLayoutCommentLayout)){
                // 隐藏软键盘
                IBinder binder = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binder, 0);
                mLinearLayoutCommentLayout.setVisibility(View.INVISIBLE);
            }
        }
        return super.dispatchTouchEvent(ev);
	}

    /**
     * Returns true when the touch lies inside the view's visible area in screen coordinates.
     */
    private boolean isEditScopeTouched(MotionEvent ev, View v){
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        Rect r = new Rect();
        int[] location = new int[2];
        // The visible rect's origin is moved to the view's screen position so it can be compared
        // with raw coordinates. For example, a box at screen (0,1500) with visible size 1080x200
        // spans y 1500 to 1700, so a raw touch at y 1600 counts as inside.
        v.getGlobalVisibleRect(r);
        v.getLocationOnScreen(location);
        r.offsetTo(location[0], location[1]);
        return r.contains(x,y) && ev.getAction() == MotionEvent.ACTION_UP;
    }

	@Override
	public ListAdapter onCreateAdapter() {
		final int space = SystemUtils.dipToPixel(this, 5);
		int blank_height = SystemUtils.dipToPixel(this, 10);
		// Builds the page as stacked sections: video, description, gradient dividers, the
		// send-love title and a 4-column sender grid, a blank, the comment title and the comments,
		// then a closing gradient.
		SectionAdapter sectionAdapter = new SectionAdapter();
		sectionAdapter.addSection(mVideoViewAdapter = new VideoViewAdapter(this).setOnClickListener(this));
		
		// The video view and seek bar exist only once this adapter is built, so all player
		// listeners are attached here.
		mVideoViewAdapter.mVideoView.setOnCompletionListener(this);
		mVideoViewAdapter.mVideoView.setOnPreparedListener(this);
		mVideoViewAdapter.mVideoView.setOnErrorListener(this);
		
		mVideoViewAdapter.mSeekBar.setOnSeekBarChangeListener(this);
		
		// Starts the one-second seek-bar polling done by run().
		mVideoViewAdapter.mSeekBar.postDelayed(this, 1000);
		
		sectionAdapter.addSection(mExpandableTextAdapter = new ExpandableTextAdapter(this));
		sectionAdapter.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)).setReverse(true));
		sectionAdapter.addSection(new BlankAdapter(blank_height));	
		sectionAdapter.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)));
		sectionAdapter.addSection(new VideoTitleBarAdapter(this).setName(R.string.userheart_send_love_people));
		sectionAdapter.addSection(new GridAdapterWrapper(mDetLoveAdapter = new DetLoveAdapter(), 4).setVerticalSpace(space).setHorizontalSpace(space)
						.setOnGridItemClickListener(this));
		sectionAdapter.addSection(new BlankAdapter(blank_height));
		sectionAdapter.addSection(new VideoTitleBarAdapter(this).setName(R.string.heart_comment));
		mVideoCommentAdapter = new VideoCommentAdapter(this, this);
		sectionAdapter.addSection(mVideoCommentAdapter);

		sectionAdapter.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)).setReverse(true));
		return sectionAdapter;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if( event.getEventCode()== BFMEventCode.HTTP_VideoDetlove){
		    if(event.isSuccess()){
		        HeartVideoData vd = event.findReturnParam(HeartVideoData.class);
		        mHeartVideoData = vd;
		        // The remaining amount drives the love dialog; once it is set, the send-love
		        // button can open the dialog.
		        mMoney = vd.y_money;
		        
		        if(mHeartVideoData.has_red){
		        	mImageViewRedButton.setVisibility(View.VISIBLE);
		        }
		        mTextViewTitle.setText(mHeartVideoData.title);
		        
		        mVideoViewAdapter.UpdateUI(vd.pic);
		                
		        // Three states. Started and is_end "1" means ended, and the button is disabled.
		        // Started but not ended shows a countdown to endtime. Not started disables the
		        // button and shows a countdown to start_time, which is parsed from a string as
		        // seconds.
		        if(mHeartVideoData.is_start){
		        	if(mHeartVideoData.is_end.equals("1")){
		        		mButtonSendLove.setText(R.string.activity_btn_end);
		        		mButtonSendLove.setBackgroundResource(R.drawable.gen_btn_lil_d);
		        		mButtonSendLove.setClickable(false);
		        		mTextViewTime.setText(R.string.activity_btn_end);
		        	}else{
		        		mTextViewTime.setText(getString(R.string.activity_countdown,BUtils.getFormatDateFromSeconds(vd.endtime)));
		        	}
		        }else{
		        	mButtonSendLove.setText(R.string.activity_btn_send_love);
		        	mButtonSendLove.setBackgroundResource(R.drawable.gen_btn_lil_d);
		        	mButtonSendLove.setClickable(false);
		        	mTextViewTime.setText(getString(R.string.activity_countdown_start,
		        			BUtils.getFormatDateFromSeconds(Long.parseLong(vd.start_time))));
		        }

		        mExpandableTextAdapter.setText(vd.desc);
		        // The list adapters are replaced wholesale, so each reload shows exactly the
		        // latest server lists.
		        mDetLoveAdapter.replaceAll(BUtils.getSeveralObjects(vd.love, 12));
		        mVideoCommentAdapter.replaceAll(vd.comm);
		        
		    }
		}else if(event.getEventCode() == BFMEventCode.HTTP_SendLove){
			if(event.isSuccess()){
				showYesNoDialog(R.string.share, 
						mIsFirst ?R.string.sendlove_toast_success:R.string.sendlove_toast_success_2, 
						new DialogInterface.OnClickListener() {
							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button opens the share sheet; it shares the send-love
						// link rather than the video detail link.
						if(which == DialogInterface.BUTTON_POSITIVE){
							new ShareActionSheet(VideoHeartActivity.this, createShareInfo(), 1)
							.setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
								
								@Override
								public void onFriendcircleShare() {
									FCShareInfo shareInfo = new FCShareInfo("8", mId, mHeartVideoData.pic, mHeartVideoData.title);
									FCUtils.shareToFriendCircle(VideoHeartActivity.this, shareInfo);
								}
							})
							.show();
						}
					}
				});
				
				// The flag is cleared after the first successful send, so later sends show the
				// second message. The detail is then reloaded to refresh the sender grid and
				// is_love.
				mIsFirst = false;
				pushEvent(BFMEventCode.HTTP_VideoDetlove, mId);
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_ReceiveMatchRedPacket){
			if(event.isSuccess()){
				// The runner returns two values told apart by type: whether the packet was
				// received, and the amount as a string.
				boolean is_get = event.findReturnParam(Boolean.class);
				String money = event.findReturnParam(String.class);
				// Only a numeric amount above zero opens the red-packet screen. For example, "5"
				// launches it, while "0" or a non-numeric value shows the no-reward dialog.
				if(SystemUtils.isNum(money) && Integer.valueOf(money).intValue() > 0){
					Bundle bundle = new Bundle();
					bundle.putString("user_id", IMKernel.getLocalUser());
					bundle.putString("user_name", BUtils.getLocalUser().getName());
					bundle.putBoolean("is_from_self", false);
					// The content field carries the activity id as a small JSON object, for
					// example {"id":"42"} when mId is "42".
					bundle.putString("content", "{\"id\":\""+mId+"\"}");
					bundle.putBoolean("is_match", true);
					bundle.putBoolean("is_get", is_get);
					bundle.putString("money", money);
					bundle.putString("id", mId);
					bundle.putString("pic", mHeartVideoData.pic);
					bundle.putString("desc", mHeartVideoData.desc);
					bundle.putString("type", "8");
					SystemUtils.launchActivity(this, RedpacketsActivity.class, bundle);
				}else{
					showYesNoDialog(R.string.redpacket_btn_ok, R.string.redpacket_btn_cancel, R.string.redpacket_nores, null);
				}
			}
		}else if(BFMEventCode.HTTP_VideoHeartComment == event.getEventCode()){
			if(event.isSuccess()){
				((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setText("");
				((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
				// After a successful post, the input is cleared and hidden, and the detail is
				// reloaded so the new comment appears in the list.
				mLinearLayoutCommentLayout.setVisibility(View.INVISIBLE);
				mToastManager.show(R.string.video_toast_comment_success);
				pushEvent(BFMEventCode.HTTP_VideoDetlove, mId);
			}else{
				mToastManager.show(R.string.video_toast_comment_failed);
			}
		}
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		// The position is within the wrapped sender adapter, so it indexes mDetLoveAdapter
		// directly to get the user id to open.
		if(gaw.getWrappedAdapter() == mDetLoveAdapter){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class,
					((HeartVideoData.HeartUserData) mDetLoveAdapter.getItem(position)).getId());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// A clicked row whose item is a String is matched against the two section title texts: the
		// sender title opens the full sender list, and the comment title opens all comments.
		if(item instanceof String){
			String s = (String) item;
			if(BUtils.textEquals(s, R.string.userheart_send_love_people)){
				if(mHeartVideoData == null){
					return;
				}
				SystemUtils.launchIDAndNameActivity(this, VideoHeartMoreActivity.class, mHeartVideoData.im_id,mId);
			}else if(BUtils.textEquals(s, R.string.heart_comment)){
				Bundle bundle = new Bundle();
				bundle.putString("id", mId);
				bundle.putString("type", "heart_comment");
				SystemUtils.launchActivity(this, VideoCommentAllActivity.class, bundle);
			}
		}
	}

	@Override
	public void OnInputComplele(String num) {
		// The amount chosen in LoveDialog is sent as the second event parameter, matching the
		// index SendLoveRunner reads.
		pushEvent(BFMEventCode.HTTP_SendLove, mId,num);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_custom_service){
			if(mHeartVideoData != null){
				// Opens a chat with the activity's own IM account, which comes from the detail.
				ActivityType.launchChatActivity(this, 1, mHeartVideoData.im_id, mHeartVideoData.im_name);
			}
		}else if(id == R.id.btn_send_love){
			if(!TextUtils.isEmpty(mMoney)){
				 new LoveDialog(this,mMoney).setOnInputCompleteListener(this).show();
			}
		}else if(R.id.ivCenter == id){
			// Play/pause toggle. Pausing stops the seek-bar polling. Playing reloads the video
			// path and shows the spinner only when no prepared video exists (mPause false), then
			// starts playback and resumes polling after 500 ms.
			if(mHeartVideoData != null){
				if(mVideoViewAdapter.mVideoView.isPlaying()){
					mVideoViewAdapter.showVideoCenter();
					mVideoViewAdapter.mVideoView.pause();
					mVideoViewAdapter.mSeekBar.removeCallbacks(this);
				}else{
					if(!mPause){
						mVideoViewAdapter.mVideoView.setVideoPath(mHeartVideoData.video_url);
						mVideoViewAdapter.showProgressBar();
					}
					mVideoViewAdapter.hideVideoImageView();
					mVideoViewAdapter.hideVideoCenter();
					mVideoViewAdapter.mVideoView.start();
					mVideoViewAdapter.mSeekBar.postDelayed(this, 500);
				}
			}
		}else if(v == mImageViewRedButton){
			if(mHeartVideoData != null){
				// The red packet can be claimed only after the activity has started and this user
				// has sent love; otherwise a toast or a dialog explains why.
				if(mHeartVideoData.is_start){
					if(mHeartVideoData.is_love){
						pushEventNoProgress(BFMEventCode.HTTP_ReceiveMatchRedPacket, mId);
					}else{
						mToastManager.show(R.string.activity_unsendlove_msg);
					}
				}else{
					new LevelUpDialog(this).setString(getString(R.string.activity_unstart_msg)).show();
				}
			}
		}else if(R.id.btn_comment == id){
			//发表评论
			if(mHeartVideoData == null || mHeartVideoData.is_end.equals("1")){
				// No commenting before the detail is loaded or after the activity has ended.
				return;
			}
			// Clearing the reply target makes the next post a top-level comment.
			mReplyComment = null;
			mLinearLayoutCommentLayout.setVisibility(View.VISIBLE);
			mEditViewVideoComment.switchExpressionToTextInput();
			((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN on the video view toggles playback. The listener is attached in
		// onPrepared and removed on completion or error, so taps before preparation do nothing
		// here.
		if(v.getId() == R.id.vv && event.getAction() == MotionEvent.ACTION_DOWN){
			if(mVideoViewAdapter.mVideoView.isPlaying()){
				mVideoViewAdapter.showVideoCenter();
				mVideoViewAdapter.mVideoView.pause();
				mVideoViewAdapter.mSeekBar.removeCallbacks(this);
			}else{
				mVideoViewAdapter.hideVideoCenter();
				mVideoViewAdapter.mVideoView.start();
				mVideoViewAdapter.mSeekBar.postDelayed(this, 500);				
			}
		}
		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The video adapter is created with the list adapter, so it may not exist yet; playback is
		// stopped and polling removed so run() is not called after destroy.
		if(mVideoViewAdapter != null){
			mVideoViewAdapter.mVideoView.stopPlayback();
			mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(mVideoViewAdapter != null){
			// Leaving the screen pauses playback, shows the cover image and stops polling. mPause
			// is left as is, so a later play tap resumes rather than reloads.
			mVideoViewAdapter.showVideoImageView();
			mVideoViewAdapter.mVideoView.pause();
			mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		}
	}
	
	/**
	 * Share data for this video detail, which jumps to the activity's match page built from id.
	 */
	protected ShareInfo createShareInfo(String id){
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(getString(R.string.app_name));
		shareInfo.setContent(getString(R.string.share_text_match_detail_heart));
		shareInfo.setContentSina(getString(R.string.share_text_match_detail_heart));
		shareInfo.setUmImage(new UMImage(this, com.garbenor.bfm.R.drawable.ic_launcher));
		shareInfo.setJumpUrl(BUtils.getMatchShareJumpUrl(id));
		return shareInfo;
	}
	
	/**
	 * Share data used after sending love, with a jump URL built from the fixed type "6".
	 */
	protected ShareInfo createShareInfo(){
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(getString(R.string.app_name));
		shareInfo.setContent(getString(R.string.share_text_send_love));
		shareInfo.setContentSina(getString(R.string.share_text_send_love));
		shareInfo.setUmImage(new UMImage(this, com.garbenor.bfm.R.drawable.ic_launcher));
		shareInfo.setJumpUrl(BUtils.getShareJumpUrl("6"));
		return shareInfo;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mVideoViewAdapter.hideProgressBar();
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		// Clearing mPause makes the next play tap set the video path again.
		mPause = false;

		mVideoViewAdapter.mVideoView.setOnTouchListener(null);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoViewAdapter.hideProgressBar();
		// Posts run() right away, so the seek bar's max is set to the duration as soon as the
		// video is ready.
		mVideoViewAdapter.mSeekBar.post(this);
		mPause = true;

		mVideoViewAdapter.mVideoView.setOnTouchListener(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		// Polling is stopped first and the bar is then forced to its max, so it shows full instead
		// of the last polled position.
		mVideoViewAdapter.mSeekBar.setProgress(mVideoViewAdapter.mSeekBar.getMax());
		mVideoViewAdapter.showVideoImageView();
		
		mVideoViewAdapter.mVideoView.setOnTouchListener(null);
		mPause = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek. Progress is in milliseconds because run() sets the max from
		// getDuration, so dragging to 30000 seeks to 30 seconds.
		if(fromUser){
			mVideoViewAdapter.mVideoView.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling stops during a drag so run() does not pull the thumb back to the playback
		// position.
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mVideoViewAdapter.mSeekBar.postDelayed(this,1000);
	}

	@Override
	public void run() {
		// Refreshes the max and the position each second and then reschedules itself; the loop
		// ends only when a removeCallbacks call cancels it.
		mVideoViewAdapter.mSeekBar.setMax(mVideoViewAdapter.mVideoView.getDuration());
		mVideoViewAdapter.mSeekBar.setProgress(mVideoViewAdapter.mVideoView.getCurrentPosition());
		mVideoViewAdapter.mSeekBar.postDelayed(this,1000);
	}
	
	/**
	 * Grid adapter for the people who sent love, showing each person's avatar, name, amount and a
	 * VIP badge.
	 */
	private static class DetLoveAdapter extends SetBaseAdapter<HeartVideoData.HeartUserData>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.userlove_adapter_sender);
			
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			HeartVideoData.HeartUserData item = (HeartVideoData.HeartUserData) getItem(position);
			
			XApplication.setBitmap(viewHolder.mImageViewAvatar, item.thumb_pic, R.drawable.avatar_user);
			viewHolder.mTextViewName.setText(item.getName());
			viewHolder.mTextViewLove.setText(parent.getContext().getString(R.string.gold_buy_price_yb, item.money));
			// vip_time is compared with the current time in seconds, and the badge shows while it
			// is not in the past. For example, vip_time 1000 at 999 seconds shows it, and at 1001
			// seconds hides it.
			if(Long.valueOf(item.vip_time) >= System.currentTimeMillis()/1000){
				viewHolder.mImageViewVip.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mImageViewVip.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		private static class ViewHolder{
			
			@ViewInject(id=R.id.ivAvatar)
			ImageView mImageViewAvatar;
			@ViewInject(id=R.id.ivVipIcon)
			ImageView mImageViewVip;
			@ViewInject(id=R.id.tvName)
			TextView mTextViewName;
			@ViewInject(id=R.id.tv_love)
			TextView mTextViewLove;
		}
	}
	
	/**
	 * Sends love: reads the id and amount in the order OnInputComplele pushes them, and posts them
	 * to /activity/sendlove.
	 */
	private static class SendLoveRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			String money = (String) event.getParamAtIndex(1);
			
			RequestParams params = new RequestParams();
			params.add("id", id);
			params.add("money", money);
			
			doPost(event, "/activity/sendlove", params);
			
			// The event is marked successful once doPost returns without throwing.
			event.setSuccess(true);
		}
		
	}

    @Override
    public void emojiButtonTouched() {
    }

    @Override
    public void sendButtonTouched(String msg) {
        // The send button in the edit view routes here, so the reply target set earlier decides
        // reply_uid.
        postComment(msg);
    }
	
	@Override
	public void commentClicked(VideoComment comment) {
		
		// Stays set until the comment button clears it or another comment is clicked, so every
		// post until then replies to this comment's author.
		mReplyComment = comment;
		
		mLinearLayoutCommentLayout.setVisibility(View.VISIBLE);
		mEditViewVideoComment.switchExpressionToTextInput();
		((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setHint(getString(R.string.video_comment_reply, comment.name));
	}
	
	private void postComment(String content){
		// Blank or whitespace-only text only shows a toast. The text that is sent is the untrimmed
		// original.
		if(!TextUtils.isEmpty(content.trim())){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("activity_id", mId);
			params.put("content", content);
			if(mReplyComment == null){
				params.put("reply_uid", "0");
				pushEvent(BFMEventCode.HTTP_VideoHeartComment,params);
			}else{
				params.put("reply_uid", mReplyComment.user_id);
				pushEvent(BFMEventCode.HTTP_VideoHeartComment,params);
			}
			
			// The keyboard is hidden as soon as the request is pushed; the comment box itself is
			// hidden only when the post succeeds.
			IBinder ib = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
            mIMM.hideSoftInputFromWindow(ib, 0);
		}else{
			mToastManager.show(R.string.video_toast_null_comment);
		}
	}
}
