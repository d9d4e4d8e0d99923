/*
 * Shows one contest entry, either a video or a set of pictures, as a sectioned list, and handles
 * voting, gifts, comments, sharing, favourites, greetings and joining the entry's contest.
 * onCreate registers the HTTP runners and then fetches the entry by id; onEventRunEnd fills every
 * list section from the returned VideoDetail and refetches after votes, comments or refresh
 * events. Clicks are dispatched by view id in onClick and do nothing until the first fetch has
 * stored mVideoDetail. Video playback is tracked by the MediaPlayer callbacks and the mPause flag,
 * while run() reposts itself on the seek bar to keep its progress in step with playback.
 */
package com.garbenor.bfm.ui.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.SensitiveWordsManager;
import com.garbenor.bfm.activity.AlphaTitleActivity;
import com.garbenor.bfm.ui.competition.JoinActivity;
import com.garbenor.bfm.ui.competition.JoinPhotoActivity;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.ui.my.Draft;
import com.garbenor.bfm.ui.my.DraftActivity;
import com.garbenor.bfm.ui.rank.AdvertisementClickPlugin;
import com.garbenor.bfm.ui.rank.BFMShareMessageActivityPlugin;
import com.garbenor.bfm.ui.rank.RankViewPagerActivity;
import com.garbenor.bfm.ui.user.ReportPlugin;
import com.garbenor.bfm.ui.user.SendGiftActivity;
import com.garbenor.bfm.ui.user.SenderAdapter;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.video.adapter.JoinEventAdapter;
import com.garbenor.bfm.ui.video.adapter.SimpleTextViewAdapter;
import com.garbenor.bfm.ui.video.adapter.SingleAdAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoCommentAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoTitleBarAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoUserInfoAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoViewAdapter;
import com.garbenor.bfm.ui.video.model.VideoComment;
import com.garbenor.bfm.ui.video.model.VideoDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.pager.IndicatorViewPager;
import com.garbenor.bfm.view.pager.SetCyclePagerAdapter;
import com.garbenor.bfm.view.pager.SimpleBanner;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("ClickableViewAccessibility") 
public class VideoDetailActivity extends AlphaTitleActivity 
	implements Runnable,View.OnClickListener,View.OnTouchListener,
		ActionSheet.ActionSheetListener,SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener,
		VideoCommentEditView.VideoCommentEditViewCallback,VideoCommentAdapter.CommentClickListener{
	/**
	 * Request code passed when the non-VIP greeting dialog opens the VIP centre.
	 */
	private final int REQUEST_CODE_VIP = 1234;

	/**
	 * Values of VideoDetail.is_vote compared in changeVoteStatus.
	 */
	public static final String STATUS_IS_VOTE = "1";
	public static final String STATUS_NOT_VOTE = "0";
	public static final int STATUS_ACTIVITY_ON = 0;
	public static final int STATUS_ACTIVITY_OVER = 1;
	
	/**
	 * Entry id read from the launching intent's "id" extra; every fetch, vote, comment, favourite
	 * and share uses it.
	 */
	private String mId;
	private VideoViewAdapter mVideoViewAdapter;
	private BlankAdapter mBlankAdapter;
	private SinglePicAdapter mSinglePicAdapter;
	private SingleAdAdapter mSingleAdAdapter;
	private SimpleTextViewAdapter mSimpleTextViewAdapter;
	private VideoUserInfoAdapter mVideoUserInfoAdapter;
	private JoinEventAdapter mJoinEventAdapter;
	private VideoCommentAdapter mVideoCommentAdapter;
	private SenderAdapter mSenderAdapter,mVoterAdapter;
	private PicAdapter mPicAdapter;
	
	private VideoDetail mVideoDetail;
	/**
	 * Latest fetched detail, set as soon as a fetch succeeds; mVideoDetail is assigned from it
	 * later in the same handler, and the share listeners read vd.
	 */
	private VideoDetail vd;
	/**
	 * True between onPrepared and completion or error, meaning the video view already holds a
	 * loaded source; while true, the play button resumes instead of calling setVideoPath again.
	 */
	private boolean mPause;
	/**
	 * Picture URLs split from pic_arr for picture entries; the photo viewer and the picture join
	 * draft read it, and it stays null for video entries.
	 */
	private ArrayList<String> mListPics;
	
	@ViewInject(id=R.id.view_vote_popular)
	View mViewVotePopular;
	@ViewInject(id=R.id.tv_vote_popular)
	TextView mTextViewVotePopular;

	@ViewInject(id=R.id.view_vote_gift)
	View mViewVoteGift;
	
	@ViewInject(click="onClick",id=R.id.view_comment)
	View mViewComment;
	
	@ViewInject(click="onClick",id=R.id.view_share)
	View mViewShare;
	
	@ViewInject(id=R.id.viewTab)
	View mViewTab;
	@ViewInject(id=R.id.ll_comment_layout)
	LinearLayout mLinearLayoutCommentLayout;
	@ViewInject(click="onClick",id=R.id.et_video_comment)
	VideoCommentEditView mEditViewVideoComment;
	@ViewInject(id=R.id.root)
	FrameLayout mFrameLayoutRoot;
	
	@ViewInject(click="onClick",id=R.id.btn_commit_comment)
	Button mButtonCommitComment;
	@ViewInject(id=R.id.et_input_comment)
	EditText mEditTextComment;
	
	private ActionSheet mActionSheet,mJoinActionSheet;
	private InputMethodManager mIMM;
	/**
	 * Comment being replied to, or null for a top-level comment; postComment sends its user_id as
	 * the reply target.
	 */
	private VideoComment mReplyComment;
	@ViewInject(id=R.id.banner)
	SimpleBanner mSimpleBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id is read first so it is available to everything that follows, including the fetch
		// at the end of this method.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		initView();
		// Runners must be registered before the pushEvent calls that use them; the detail runner
		// sends mId under the "id" key.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoIndex, new SimpleGetDetailRunner("/production/det",VideoDetail.class).setIdHttpKey("id"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoVote, new VideoVoteRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_VideoPostComment, new VideoCommentRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddFav, new SimpleRunner("/user/collect"));
		
		// Lets other screens ask this one to refetch; handled in onEventRunEnd.
		addAndManageEventListener(BFMEventCode.LOCAL_NeedRefreshVideoDetail);
		
		registerPlugin(new ReportPlugin());
		registerPlugin(new AdvertisementClickPlugin());
		registerPlugin(new BFMShareMessageActivityPlugin());
		
		setTheme(R.style.ActionSheetStyleIOS7);
		
		mViewRight = (ImageView)addImageButtonInTitleRight(R.drawable.top_more);
		
		getListView().setOnScrollListener(this);
		
		// These adapters are created in onCreateAdapter and must exist by now; they start hidden
		// and are shown only once the fetched detail says the entry has an ad or pictures.
		mSingleAdAdapter.setIsShow(false);
		mBlankAdapter.setIsShow(false);
		
		mPicAdapter.setIsShow(false);
		mSinglePicAdapter.setIsShow(false);
		
		// First load; the whole screen is populated when this event ends.
		pushEvent(BFMEventCode.HTTP_VideoIndex,mId);
	}

	private void initView() {
		disableRefresh();
		FinalActivity.initInjectedView(this);
		mIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Routes the send button of the comment editor to sendButtonTouched.
		mEditViewVideoComment.setCallback(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any finger lift outside the comment bar hides the keyboard and brings back a tab bar that
		// the comment bar had hidden.
		// This check runs before child views get the touch.
		if(ev.getAction() == MotionEvent.ACTION_UP){
			// The bar's visible rectangle is tested against the raw screen point of the lift.
			boolean edit_scope_touched = isEditScopeTouched(ev,mLinearLayoutCommentLayout);
			if(!edit_scope_touched){
				// The keyboard is attached through the window token of the inner text field, so
				// hiding needs that token.
				IBinder binder = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(binder, 0);
				if(mViewTab.getVisibility() == View.INVISIBLE){
					mViewTab.setVisibility(View.VISIBLE);
				}
				mLinearLayoutCommentLayout.setVisibility(View.INVISIBLE);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true only when an ACTION_UP event lies inside the visible part of v.
	 * getGlobalVisibleRect gives the clipped visible size, and offsetTo moves its top-left corner
	 * to the view's on-screen location so the rectangle is in the same coordinates as getRawX and
	 * getRawY.
	 */
	private boolean isEditScopeTouched(MotionEvent ev, View v) {
		int x = (int)ev.getRawX();
		int y = (int)ev.getRawY();
        Rect r = new Rect();
        int[] location =new int[2];
        v.getGlobalVisibleRect(r);
        v.getLocationOnScreen(location);
        r.offsetTo(location[0], location[1]);
        return r.contains(x, y) && ev.getAction() == MotionEvent.ACTION_UP;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mAddBackButton = true;
		attr.mTitleTextStringId = R.string.video_info_title;
		attr.mActivityLayoutId = R.layout.activity_videodetail;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showActionSheet();
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		int space = SystemUtils.dipToPixel(this, 5);
		int blank_height = SystemUtils.dipToPixel(this, 10);
		SectionAdapter sectionAdapter = new SectionAdapter();
		
		sectionAdapter.addSection(
				mVideoViewAdapter = new VideoViewAdapter(this).setOnClickListener(this));
		// This activity handles the player's lifecycle, and seek bar drags seek the video.
		mVideoViewAdapter.mVideoView.setOnCompletionListener(this);
		mVideoViewAdapter.mVideoView.setOnPreparedListener(this);
		mVideoViewAdapter.mVideoView.setOnErrorListener(this);
		mVideoViewAdapter.mSeekBar.setOnSeekBarChangeListener(this);
		// Starts the once-per-second progress loop in run(); each run reposts itself until
		// removeCallbacks stops it.
		mVideoViewAdapter.mSeekBar.postDelayed(this, 1000);
		
		sectionAdapter.addSection(mPicAdapter = new PicAdapter(this));
		sectionAdapter.addSection(mSinglePicAdapter = new SinglePicAdapter(this, this));
		sectionAdapter.addSection(mSimpleTextViewAdapter = new SimpleTextViewAdapter(this).
				setMargin(10, 5, 10, 10));
		
		mJoinEventAdapter = new JoinEventAdapter(this, this);
		sectionAdapter.addSection(mJoinEventAdapter);
		
		sectionAdapter.addSection(new BlankAdapter(blank_height));
		sectionAdapter.addSection(mVideoUserInfoAdapter = new VideoUserInfoAdapter(this, this));
		sectionAdapter.addSection(new BlankAdapter(blank_height));
		sectionAdapter.addSection(new VideoTitleBarAdapter(this).
				setName(R.string.video_label_comment));
		
		mVideoCommentAdapter = new VideoCommentAdapter(this, this);
		sectionAdapter.addSection(mVideoCommentAdapter);
		
		sectionAdapter.addSection(new BlankAdapter(blank_height));
		mSingleAdAdapter = new SingleAdAdapter(this, this);
		sectionAdapter.addSection(mSingleAdAdapter);
		sectionAdapter.addSection(mBlankAdapter = new BlankAdapter(blank_height));
		sectionAdapter.addSection(new VideoTitleBarAdapter(this).
				setName(R.string.video_info_voter));
		
		// Voters and gift senders are each shown four per row; grid taps come back to
		// onGridItemClicked, which tells the two apart by the wrapped adapter.
		sectionAdapter.addSection(new GridAdapterWrapper(
				mVoterAdapter=new SenderAdapter(),4).setVerticalSpace(space)
						.setHorizontalSpace(space).setOnGridItemClickListener(this));
		
		sectionAdapter.addSection(new BlankAdapter(blank_height));
		sectionAdapter.addSection(new VideoTitleBarAdapter(this)
				.setName(R.string.userdetail_send_gift_people));
		sectionAdapter.addSection(new GridAdapterWrapper(
				mSenderAdapter=new SenderAdapter(), 4).setVerticalSpace(space)
				.setHorizontalSpace(space).setOnGridItemClickListener(this));
		
		return sectionAdapter;
	}


	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_VideoIndex){
			if(event.isSuccess()){
				vd = event.findReturnParam(VideoDetail.class);
				// Data type "2" is a picture entry: the video section is hidden and pic_arr is
				// split on commas; for example "a.jpg,b.jpg" yields two URLs and uses the square
				// pager banner, while "a.jpg" alone uses the single picture section.
				if(vd.data_type.equals("2")){
					mVideoViewAdapter.setIsShow(false); 

					String[] pic_arr = vd.pic_arr.split(",");
					mListPics = new ArrayList<String>();
					for(String s : pic_arr){
						mListPics.add(s);
					}
					if(mListPics.size() == 1){
						mSinglePicAdapter.setIsShow(true);
						mSinglePicAdapter.setImage(mListPics.get(0));
					}else{
						mPicAdapter.setIsShow(true);
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSimpleBanner.getLayoutParams();
						lp.width = XApplication.getScreenWidth();
						lp.height = XApplication.getScreenWidth();
						mSimpleBanner.setLayoutParams(lp);
						mSimpleBanner.setAdapter(new PicPagerAdapter(mListPics));
					}
				}else{
					mVideoViewAdapter.UpdateUI(vd);
				}
				// The vote and gift tab is hidden when the contest has ended or the viewer owns
				// the entry; otherwise its click listeners are attached and the vote button
				// reflects is_vote.
				if(vd.activity.is_end || vd.user_id.equals(IMKernel.getLocalUser())){
					mViewTab.setVisibility(View.GONE);
				}else{
					mViewTab.setVisibility(View.VISIBLE);
					mViewVotePopular.setOnClickListener(this);
					mViewVoteGift.setOnClickListener(this);
					
					changeVoteStatus(vd.is_vote);
				}
				mVideoDetail = vd;
				getTextViewTitle().setText(vd.name);
				mVideoUserInfoAdapter.updateUi(mVideoDetail.userdata);
				mSimpleTextViewAdapter.setText(vd.manifesto);
				boolean is_self = mVideoDetail.userdata.getId().equals(IMKernel.getLocalUser());
				mJoinEventAdapter.updateUi(vd.activity,is_self);
				mSenderAdapter.replaceAll(vd.userlist);
				mVoterAdapter.replaceAll(vd.uservotelist);
				mVideoCommentAdapter.replaceAll(vd.comm);
				// The ad and the blank below it stay hidden from onCreate unless the response
				// carries at least one ad.
				if(!vd.ad.isEmpty()){
					mSingleAdAdapter.setIsShow(true);
					mBlankAdapter.setIsShow(true);
					mSingleAdAdapter.updateUi(vd.ad);
				}
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_VideoVote){
			// On success the screen refetches to show the new vote and then broadcasts
			// LOCAL_VoteSuccess with the entry id.
			if(event.isSuccess()){
				mToastManager.show(R.string.video_vote_success);
				requestRefresh();
				pushEvent(BFMEventCode.LOCAL_VoteSuccess, mId);
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}else if(event.getEventCode() == BFMEventCode.LOCAL_NeedRefreshVideoDetail){
			requestRefresh();
			
		}else if (BFMEventCode.HTTP_VideoPostComment== event.getEventCode()){
			// On success the input and reply hint are cleared, the comment bar is swapped back for
			// the tab, and the detail is refetched so the new comment appears.
			if (event.isSuccess()) {
				((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setText("");
				((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
				if(mViewTab.getVisibility() == View.INVISIBLE){
					mViewTab.setVisibility(View.VISIBLE);
				}
				mLinearLayoutCommentLayout.setVisibility(View.INVISIBLE);
				mToastManager.show(R.string.video_toast_comment_success);
				
				pushEvent(BFMEventCode.HTTP_VideoIndex,mId);
			}else{
				mToastManager.show(R.string.video_toast_comment_failed);
			}
		} else if (event.getEventCode() == BFMEventCode.HTTP_AddFav) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.fav_successful);
			}
		}
	}
	
	protected void requestRefresh() {
		pushEvent(BFMEventCode.HTTP_VideoIndex,mId);
	}

	/**
	 * "0" makes the vote button clickable with the vote label and icon; "1" disables it and shows
	 * the voted label and icon; any other value leaves the button as it is.
	 */
	protected void changeVoteStatus(String status) {
		if(status.equals(STATUS_NOT_VOTE)){
			mViewVotePopular.setClickable(true);
			mTextViewVotePopular.setText(R.string.video_info_btn_vote_popular);
			mTextViewVotePopular.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_vote, 0, 0, 0);
		}else if(status.equals(STATUS_IS_VOTE)){
			mViewVotePopular.setClickable(false);
			mTextViewVotePopular.setText(R.string.video_info_btn_voted);
			mTextViewVotePopular.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_vote_p, 0, 0, 0);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof String){
			String s = (String) item;
			if(mVideoDetail != null){
				if(BUtils.textEquals(s, R.string.userdetail_send_gift_people)){
					SystemUtils.launchIDAndNameActivity(this,VideoSenderMoreActivity.class, mVideoDetail.user_id, mId);
				}else if(BUtils.textEquals(s, R.string.video_info_voter)){
					SystemUtils.launchIDAndNameActivity(this, VoterListActivity.class, mVideoDetail.user_id, mId);
				}else if(BUtils.textEquals(s, R.string.video_label_comment)){
					Bundle bundle = new Bundle();
					bundle.putString("id", mId);
					bundle.putString("type", "video_comment");
					SystemUtils.launchActivity(this, VideoCommentAllActivity.class, bundle);
				}
			}
		}else if(item instanceof User){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((User)item).getId());
		}
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw,View v,int position) {
		super.onGridItemClicked(gaw, v, position);
		if(gaw.getWrappedAdapter() == mSenderAdapter){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((User)mSenderAdapter.getItem(position)).getId());
		}else if(gaw.getWrappedAdapter() == mVoterAdapter){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((User)mVoterAdapter.getItem(position)).getId());
		}
	}

	@TargetApi(11)
	@Override
	public void onClick(View v) {
		// Every branch below is skipped while mVideoDetail is null, so taps before the first fetch
		// completes are ignored.
		int id = v.getId();
		if(mVideoDetail != null){
			if(R.id.view_vote_popular == id){
				pushEvent(BFMEventCode.HTTP_VideoVote,mId);
				
			}else if(R.id.view_comment == id){
				// A fresh comment from the bottom bar is never a reply, so any earlier reply
				// target is cleared.
				mReplyComment = null;
				mLinearLayoutCommentLayout.setVisibility(View.VISIBLE);
				mViewTab.setVisibility(View.INVISIBLE);
				mEditViewVideoComment.switchExpressionToTextInput();
				((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
				
			}else if(R.id.view_vote_gift == id){
				SystemUtils.launchIDAndNameActivity(this, SendGiftActivity.class,mVideoDetail.user_id,mId);
				
			}else if(R.id.view_share == id){
				showShareDialog();
				
			}else if(R.id.ivCenter == id){
				if(mVideoDetail != null){
					// Play and pause toggle: pausing also stops the progress loop, and playing
					// loads the URL and shows the progress spinner only when no prepared source
					// exists, as tracked by mPause.
					if(mVideoViewAdapter.mVideoView.isPlaying()){	
						mVideoViewAdapter.showVideoCenter();
						mVideoViewAdapter.mVideoView.pause();
						mVideoViewAdapter.mSeekBar.removeCallbacks(this);
					}else{
						if(!mPause){
							mVideoViewAdapter.mVideoView.setVideoPath(mVideoDetail.video_url);
							mVideoViewAdapter.showProgressBar();
						}
						mVideoViewAdapter.hideVideoImageView();
						mVideoViewAdapter.hideVideoCenter();
						mVideoViewAdapter.mVideoView.start();
						mVideoViewAdapter.mSeekBar.postDelayed(this, 500);
					}
				}
				
			}else if(R.id.btn_join == id){
				// The owner of a running contest entry gets the join sheet with a drafts option;
				// other users go to the contest page if they have not joined and it is still
				// running, or to its ranking if they have joined, and an ended contest they never
				// joined does nothing.
				if(mVideoDetail != null && mVideoDetail.activity != null){
					if(mVideoDetail.user_id.equals(IMKernel.getLocalUser())){
						if(!mVideoDetail.activity.is_end){
							showJoinActionSheet(true);
						}
					}else{
						if(!mVideoDetail.activity.is_end && !mVideoDetail.activity.is_join){
							SystemUtils.launchIDActivity(this,MatchDetailActivity.class,mVideoDetail.activity.getId());
						}else if(mVideoDetail.activity.is_join){
							SystemUtils.launchIDAndNameActivity(this,RankViewPagerActivity.class,mVideoDetail.activity.getId(),mVideoDetail.activity.name);
						}
					}
				}
				
			}else if(R.id.iv_hello == id){
				if(mVideoDetail != null){
					// Users cannot greet themselves; friends may always greet, and others are
					// limited by BUtils.checkHiTimes. Each allowed greeting is recorded before
					// chat opens with type 1 and the target's level id.
					if(mVideoDetail.user_id.equals(IMKernel.getLocalUser())){
						mToastManager.show(R.string.video_toast_hi_can_not_self);
					}else{
						boolean can_hi;
						if(IMKernel.getInstance().isFriend(mVideoDetail.user_id)){
							can_hi = true;
						}else{
							can_hi = BUtils.checkHiTimes(mVideoDetail.user_id);
						}
						if(can_hi){
							BUtils.saveHiTimes(mVideoDetail.user_id);
							Bundle b = new Bundle();
							b.putString("typeid", mVideoDetail.userdata.level_id);
							ActivityType.launchChatActivity(this, 1, mVideoDetail
								.userdata.getId(), mVideoDetail.userdata.getName(),b);
						}else{
							// When the limit is reached, VIP users only get a toast and others are
							// offered the VIP centre; nothing is shown if the local user's card or
							// its hi_limit is missing.
							User user = (User) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
							if (user != null && user.hi_limit != null) {
								if (user.is_vip) {
									mToastManager.show(R.string.video_toast_hi_empty);
								} else {
									showYesNoDialog(
											R.string.gold_tixian_when_chongzhi,
											R.string.video_toast_hi_null,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialogInterface,int which) {
													if (which == DialogInterface.BUTTON_POSITIVE) {
														SystemUtils.launchActivityForResult(VideoDetailActivity.this,
																VIPCenterActivity.class,REQUEST_CODE_VIP);
													}
												}
											});
								}
							}
						}
					}
				}
				
			}else if(R.id.ll_user == id){
				if(mVideoDetail != null){
					SystemUtils.launchIDActivity(this, UserDetailActivity.class, mVideoDetail.userdata.getId());
				}
			}else if(R.id.iv_ad == id){
				if(!mVideoDetail.ad.isEmpty()){
					// Only the first ad is reported; the event carries its id and the ad object.
					pushEventNoProgress(BFMEventCode.HTTP_ClickAdvertisement, mVideoDetail.ad.get(0).getId(), mVideoDetail.ad.get(0));
				}
			}else if(R.id.ll_container == id){
				SystemUtils.launchIDAndNameActivity(this,RankViewPagerActivity.class,mVideoDetail.activity.getId(),mVideoDetail.activity.name);
			} else if (v instanceof ImageView && v.getTag() != null) {
				String photoUrl = (String) v.getTag();
				if (mListPics != null && !mListPics.isEmpty()) {
				LookPhotosActivity.launch(this, photoUrl, mListPics);
				}
			}
		}
	}
	
	/**
	 * Opens the share sheet with favourite and in-app friend options. Both friend-circle and
	 * friend sharing use the first picture of a picture entry; friend sharing falls back to the
	 * cover pic when that first entry is empty, and video entries share the cover pic.
	 */
	private void showShareDialog() {
		
		new ShareActionSheet(this, createShareInfo(mId), 1).setOnFriendcircleShareListener(
				new ShareActionSheet.OnFriendcircleShareListener(){

					@Override
					public void onFriendcircleShare() {
						if (vd == null) {
							return;
						}
						if (vd.data_type.equals("2")) {
							FCShareInfo fcInfo = new FCShareInfo();
							fcInfo.type = "2";
							fcInfo.id = mId;
							fcInfo.text = vd.name;
							String[] pic_arr = vd.pic_arr.split(",");
							if(pic_arr.length > 0){
								fcInfo.imgUrl = pic_arr[0];
							}
							FCUtils.shareToFriendCircle(VideoDetailActivity.this, fcInfo);
						}else{
							FCShareInfo fcInfo = new FCShareInfo();
							fcInfo.type = "2";
							fcInfo.id = mId;
							fcInfo.text = vd.name;
							fcInfo.imgUrl = vd.pic;
							FCUtils.shareToFriendCircle(VideoDetailActivity.this, fcInfo);
						}
					}
			
		}).setShouldShowFav(true).setShouldShowFriend(true)
		.setShareItemClickListener(new ShareActionSheet.ShareItemClickListener() {
			
			@Override
			public void onItemClick(int itemId) {
				if (itemId == R.id.tv_share_fav) {
					addFav();
				} else if (itemId == R.id.tv_share_friend) {
					BFMShareMessageActivityPlugin.BFMShareInfo info = new BFMShareMessageActivityPlugin.BFMShareInfo();
					info.mShareId = mId;
					info.mShareName = vd.name;
					String[] pic_arr = vd.pic_arr.split(",");
					if(pic_arr.length > 0 && pic_arr[0].length() > 0){
						info.mSharePic = pic_arr[0];
					}else{
						info.mSharePic = vd.pic;
					}
					// Share type "13" and the production jump URL tell the receiving chat what
					// kind of item is shared.
					info.mShareType = "13";
					info.mShareUrl = BUtils.getProductionShareJumpUrl(mId);
					pushEvent(BFMEventCode.ShareToFriend, info);
				}
			}
		}).show();

			
	}

	/**
	 * Favourites are sent with type "1" and the entry id as data_id to the "/user/collect" runner
	 * registered in onCreate.
	 */
	private void addFav() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", "1");
		requestParams.put("data_id", mId);
		pushEvent(BFMEventCode.HTTP_AddFav, requestParams);
	}

	/**
	 * Reads all stored drafts off the main thread and then shows the join sheet, adding the drafts
	 * button only when at least one draft exists.
	 */
	protected void readDrafts() {
		new AsyncTask<Void, Void, List<Draft>>() {

			@Override
			protected List<Draft> doInBackground(Void... params) {
				return XDB.getInstance().readAll(Draft.class, true);
			}

			@Override
			protected void onPostExecute(List<Draft> result) {
				if (!result.isEmpty()) {
					showJoinActionSheet(true);
				} else {
					showJoinActionSheet(false);
				}
			}
		}.execute();
	}
	
	/**
	 * Blank or whitespace-only text is refused with a toast. Otherwise the comment is queued with
	 * mId, the text and the reply user id, or "0" for a top-level comment, matching the parameter
	 * order VideoCommentRunner reads. The bar itself is reset only when the post succeeds.
	 */
	private void postComment(String content){
		if (!TextUtils.isEmpty(content.trim())) {
			if(mReplyComment == null){
				pushEvent(BFMEventCode.HTTP_VideoPostComment, mId,content,"0");
			}else{
				pushEvent(BFMEventCode.HTTP_VideoPostComment, mId,content,mReplyComment.user_id);
			}
			IBinder ib = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
			mIMM.hideSoftInputFromWindow(ib, 0);
		}else{
			mToastManager.show(R.string.video_toast_null_comment);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.vv){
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
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mVideoViewAdapter != null){
			// Stops the player and the progress loop so run() does not keep firing after the
			// screen is gone.
			mVideoViewAdapter.mVideoView.stopPlayback();
			mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mVideoViewAdapter != null){
			// Pausing shows the preview image and stops the progress loop but leaves mPause set,
			// so the next play tap resumes without reloading the URL.
			mVideoViewAdapter.showVideoImageView();
			mVideoViewAdapter.mVideoView.pause();
			mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		}
	}

	public void showActionSheet() {
		mActionSheet = ActionSheet.createBuilder(this,getSupportFragmentManager())
		.setCancelButtonTitle(com.garbenor.bfm.R.string.cancel)
		.setOtherButtonTitles(getString(R.string.share),
				getString(R.string.report))
		.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	/**
	 * Button order is video, picture, then drafts when present; onOtherButtonClick maps indexes 0,
	 * 1 and 2 to these.
	 */
	public void showJoinActionSheet(boolean hasDraft){
		String[] buttons;
		if(hasDraft){
			buttons = new String[]{getString(R.string.competition_video),getString(R.string.competition_pic),getString(R.string.competition_draft)};
		}else{
			buttons = new String[]{getString(R.string.competition_video),getString(R.string.competition_pic)};
		}
		mJoinActionSheet = ActionSheet.createBuilder(this,getSupportFragmentManager())
		.setCancelButtonTitle(com.garbenor.bfm.R.string.cancel)
		.setOtherButtonTitles(buttons)
		.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if(actionSheet == mActionSheet){
			if (index == 0) {
				showShareDialog();
			} else if (1 == index){
				if (!mActionSheet.isDismissed()) {
					mActionSheet.dismiss();
				}
				ReportPlugin.reportUser(this,"2",mId);
			}
		}else if(actionSheet == mJoinActionSheet){
			if(index == 0){
				launchJoinActivity(false);
			}else if(1 == index){
				launchJoinActivity(true);
			}else if(2 == index){
				if(mVideoDetail != null && mVideoDetail.activity != null){
					SystemUtils.launchIDActivity(this, DraftActivity.class, mVideoDetail.activity.getId());
					finish();
				}
			}
		}
	}
	
	/**
	 * Builds a new draft pre-filled with this entry's contest, title, manifesto and id, and opens
	 * the matching join screen, then finishes this one. A picture draft copies each URL of
	 * mListPics as both thumbnail and full picture and is left without photos for a video entry; a
	 * video draft uses the cover pic as its one photo and the remote video URL as its path.
	 */
	protected void launchJoinActivity(boolean bPhoto) {
		Draft draft = new Draft(XMessage.buildMessageId());
		draft.activity_id = mVideoDetail.activity.getId();
		draft.activity_name = mVideoDetail.activity.name;
		draft.production_id = mId;
		draft.title = mVideoDetail.name;
		draft.manifesto = mVideoDetail.manifesto;
		if(bPhoto){
			if(mListPics != null && !mListPics.isEmpty()){
				List<UserDetail.Photo> photos = new ArrayList<UserDetail.Photo>();
				for(String s : mListPics){
					UserDetail.Photo p = new UserDetail.Photo(XMessage.buildMessageId());
					p.thumb_pic = s;
					p.pic = s;
					photos.add(p);
				}
				draft.photos = photos;
				draft.is_photo = true;
			}
			JoinPhotoActivity.launch(this, draft,false);
		}else{
			UserDetail.Photo p = new UserDetail.Photo(XMessage.buildMessageId());
			p.thumb_pic = mVideoDetail.pic;
			p.pic = mVideoDetail.pic;
			draft.duration = 3000;
			draft.videoPath = mVideoDetail.video_url;
			draft.photos.add(p);
			JoinActivity.launch(this, draft);
		}
		finish();
	}

	protected ShareInfo createShareInfo(String id){
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(getString(R.string.app_name));
		shareInfo.setContent(getString(R.string.share_text_production));
		shareInfo.setContentSina(getString(R.string.share_text_production));
		shareInfo.setUmImage(new UMImage(this,R.drawable.ic_launcher));
		shareInfo.setJumpUrl(BUtils.getProductionShareJumpUrl(id));
		return shareInfo;
	}

	
	/**
	 * Resets the player state so the next play tap loads the source again, and detaches the touch
	 * toggle. Returning false leaves the error to VideoView's own handling.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mVideoViewAdapter.hideProgressBar();
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		mPause = false;
		mVideoViewAdapter.mVideoView.setOnTouchListener(null);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoViewAdapter.hideProgressBar();
		mVideoViewAdapter.mSeekBar.post(this);
		mPause = true;
		mVideoViewAdapter.mVideoView.setOnTouchListener(this);
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Forces the bar to full and clears mPause so a later play tap reloads the video from the
		// start.
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		mVideoViewAdapter.mSeekBar.setProgress(mVideoViewAdapter.mSeekBar.getMax());
		mVideoViewAdapter.showVideoImageView();
		mVideoViewAdapter.mVideoView.setOnTouchListener(null);
		mPause = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek; progress set by run() also calls this, but with fromUser false.
		if(fromUser){
			mVideoViewAdapter.mVideoView.seekTo(progress);
		}
	
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The loop is paused while dragging so it does not move the thumb under the finger, and it
		// resumes one second after release.
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mVideoViewAdapter.mSeekBar.postDelayed(this, 1000);
	}

	@Override
	public void run() {
		mVideoViewAdapter.mSeekBar.setMax(mVideoViewAdapter.mVideoView.getDuration());	
		mVideoViewAdapter.mSeekBar.setProgress(mVideoViewAdapter.mVideoView.getCurrentPosition());	
		mVideoViewAdapter.mSeekBar.postDelayed(this, 1000);
	}

	@Override
	public void emojiButtonTouched() {
		
	}

	@Override
	public void sendButtonTouched(String msg) {
		postComment(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A section with one fixed row: the same inflated view is returned for every position.
	 */
	private static class PicAdapter extends HideableAdapter {
		View mConvertView;

		public PicAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context,R.layout.rank_adapter_ad);
			FinalActivity.initInjectedView(context, VideoDetailActivity.class, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}

	/**
	 * A square row the width of the screen with a single centre-cropped picture; clicks go to the
	 * activity's listener.
	 */
	private static class SinglePicAdapter extends HideableAdapter{
		ImageView mConvertView;

		public SinglePicAdapter(Context context,View.OnClickListener listener) {
			mConvertView = new ImageView(context);
			mConvertView.setLayoutParams(new AbsListView.LayoutParams(XApplication.getScreenWidth(),XApplication.getScreenWidth()));
			mConvertView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mConvertView.setOnClickListener(listener);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
		/**
		 * The URL is stored as the tag so onClick can open the photo viewer at this picture.
		 */
		public void setImage(String url){
			XApplication.setBitmap(mConvertView, url, R.drawable.default_pic);
			mConvertView.setTag(url);
		}
	}
	
	/**
	 * Pager for picture entries with more than one picture; each page is a full-size,
	 * centre-cropped ImageView tagged with its URL for onClick.
	 */
	private class PicPagerAdapter extends SetCyclePagerAdapter<String> implements IndicatorViewPager.IndicatorPageAdapter{

		public PicPagerAdapter(List<String> list) {
			super(list);
		}

		@Override
		public int getPageCount() {
			// The indicator is sized from the number of URLs in the list.
			return mListObject.size();
		}

		@Override
		protected View getCycleView(View v, int pos) {
			// A new ImageView is built only when no view is passed in for reuse.
			if(v == null){
				ImageView iv = new ImageView(VideoDetailActivity.this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(VideoDetailActivity.this);
				
				v = iv;
			}
			ImageView iv = (ImageView) v;
			String photoUrl = (String) getItem(pos);
			XApplication.setBitmap(iv, photoUrl, R.drawable.default_pic);
			
			iv.setTag(photoUrl);
			return v;
		}
		
	}

	/**
	 * Posts a comment with params in the order postComment pushes them: entry id, text and reply
	 * user id. The text goes through the sensitive-word filter before sending, and the event
	 * succeeds only when the response's "ok" is true.
	 */
	public static class VideoCommentRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String production_id = (String) event.getParamAtIndex(0);
			String content = (String) event.getParamAtIndex(1);
			String reply_uid = (String) event.getParamAtIndex(2);//敏感词汇的检测
			content=SensitiveWordsManager.getInstance().dealChatSensitiveWords(content);
			RequestParams params = new RequestParams();
			params.add("pro_id", production_id);
			params.add("content", content);
			params.add("reply_uid", reply_uid);
			if (doPost(event, "/production/postcomm", params).getBoolean("ok")) {
				event.setSuccess(true);
			}
		}
	}
	
	/**
	 * Sends a vote for the entry id and marks the event successful once doPost returns, without
	 * reading the response.
	 */
	private static class VideoVoteRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String production_id = (String) event.getParamAtIndex(0);
			
			RequestParams params = new RequestParams();
			params.add("production_id", production_id);
			doPost(event, "/production/vote", params);
			event.setSuccess(true);
		}
	}


	@Override
	public void commentClicked(VideoComment comment) {
		mReplyComment = comment;
		mLinearLayoutCommentLayout.setVisibility(View.VISIBLE);
		if(mViewTab.getVisibility() == View.VISIBLE){
			mViewTab.setVisibility(View.INVISIBLE);
		}
		mEditViewVideoComment.switchExpressionToTextInput();
		((EditText)mEditViewVideoComment.findViewById(R.id.etTalk)).setHint(getString(R.string.video_comment_reply,comment.name));
	}

}
