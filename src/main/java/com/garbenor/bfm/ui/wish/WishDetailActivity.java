/*
 * Shows one wish's detail page as a single sectioned list. The sections are a video, picture or
 * carousel header, the description, owner and goods info, blessing comments and a grid of helpers.
 * onCreate registers HTTP runners on the event manager and pushes the detail fetch, which onResume
 * also pushes. onEventRunEnd fills every adapter from the result and fetches again after a comment
 * is posted or the wish is finished. The activity is also the Runnable that refreshes the video
 * seek bar once a second. Posting and replying share one input layout that is hidden by touches
 * outside it. mWishDetail stays null until the first usable fetch, and most click paths check it
 * first.
 */
package com.garbenor.bfm.ui.wish;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaPlayer;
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
import com.garbenor.bfm.activity.AlphaTitleActivity;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.ui.rank.BFMShareMessageActivityPlugin;
import com.garbenor.bfm.ui.user.ReportPlugin;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.video.VideoCommentAllActivity;
import com.garbenor.bfm.ui.video.VideoCommentEditView;
import com.garbenor.bfm.ui.video.adapter.SimpleTextViewAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoCommentAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoTitleBarAdapter;
import com.garbenor.bfm.ui.video.adapter.VideoViewAdapter;
import com.garbenor.bfm.ui.video.model.VideoComment;
import com.garbenor.bfm.ui.wish.adapter.HelperAdapter;
import com.garbenor.bfm.ui.wish.adapter.WishGoodsInfoAdapter;
import com.garbenor.bfm.ui.wish.adapter.WishUserInfoAdapter;
import com.garbenor.bfm.ui.wish.model.Goods;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.dialog.WishReviveDialog;
import com.garbenor.bfm.view.pager.IndicatorViewPager;
import com.garbenor.bfm.view.pager.SetCyclePagerAdapter;
import com.garbenor.bfm.view.pager.SimpleBanner;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 许愿详情页面
 */
public class WishDetailActivity extends AlphaTitleActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Runnable, View.OnClickListener, View.OnTouchListener , 
		SeekBar.OnSeekBarChangeListener, VideoCommentAdapter.CommentClickListener ,VideoCommentEditView.VideoCommentEditViewCallback {

    @ViewInject(id = R.id.et_input_comment)
    EditText mEditTextComment;

    @ViewInject(click = "onClick", id = R.id.btn_commit_comment)
    Button mButtonCommitComment;

	/**
	 * Holds the comment input. tv_bless and commentClicked make it visible; posting a comment, or
	 * an ACTION_UP outside it in dispatchTouchEvent, makes it INVISIBLE again.
	 */
	@ViewInject(id = R.id.ll_comment_layout)
	LinearLayout mLinearLayoutCommentLayout;
	
    /**
     * Its callback is set to this activity in initView, so its send button reaches
     * sendButtonTouched. The EditText inside it with id etTalk is looked up again each time it is
     * needed.
     */
    @ViewInject(click = "onClick", id = R.id.et_video_comment)
    VideoCommentEditView mEditViewVideoComment;

	
	@ViewInject(click = "onClick", id = R.id.tv_hi)
	TextView mTextViewHi;
	
	@ViewInject(click = "onClick", id = R.id.tv_bless)
	TextView mTextViewBless;
	
    /**
     * Hidden or shown by the revive rules in onEventRunEnd; a click opens WishReviveDialog through
     * onClick.
     */
    @ViewInject(click = "onClick", id = R.id.iv_revive)
    ImageView  mImageViewRevive ;

    /**
     * Used only for wishes with more than one picture; onEventRunEnd sizes it to a screen-width
     * square and gives it a PicPagerAdapter.
     */
    @ViewInject(id = R.id.banner)
    SimpleBanner mSimpleBanner;
    
	private VideoViewAdapter mVideoViewAdapter;
	
	private PicAdapter mPicAdapter;//轮播图
	private SinglePicAdapter mSinglePicAdapter;//单张图
	
	private SimpleTextViewAdapter mSimpleTextViewAdapter;
	
	private WishUserInfoAdapter mWishUserInfoAdapter;
	private WishGoodsInfoAdapter mWishGoodsInfoAdapter;
	private VideoCommentAdapter mVideoCommentAdapter;//留言
	private HelperAdapter mHelperAdapter;//助愿者
	
	/**
	 * Null means the next post is a top-level blessing sent with target "0". commentClicked sets
	 * it, and tv_bless clears it.
	 */
	private VideoComment mReplyComment;//评论回复对象
	
	private InputMethodManager mIMM;
	
	/**
	 * The wish id from the launching intent's "id" extra; it is sent with every request this page
	 * makes.
	 */
	private String mId;
	/**
	 * Set only after a fetch whose userdata is not null, so a failed or partial fetch keeps the
	 * previous detail.
	 */
	private WishDetail mWishDetail;

	/**
	 * Despite its name, true means a video has been prepared and can resume. It is set in
	 * onPrepared and cleared on completion or error, and while it is false the center button loads
	 * video_url again before starting.
	 */
	private boolean mPause;
	
	private ActionSheet mActionSheet;
	
	private final int REQUEST_CODE_VIP = 1234;
	
	/**
	 * Sets up the base activity's back button, title string and layout before it builds the page.
	 */
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.wish_detail_title;
		ba.mActivityLayoutId = R.layout.activity_wish_detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the id is already set during the base class's setup.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		initView() ; 
		
		registerPlugin(new ReportPlugin());
		registerPlugin(new BFMShareMessageActivityPlugin());
		
        // The detail runner gets "/wish/det" with the id under key "id". Its result is read in
        // onEventRunEnd as a WishDetail plus the raw JSONObject at return index 1.
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GetWishDetail,new SimpleGetDetailRunner("/wish/det",WishDetail.class).setIdHttpKey("id"));
        mEventManager.registerEventRunner(BFMEventCode.HTTP_WishPostComment, new WishCommentRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_ReviveWish, new ReviveWishRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_WishFinish, new WishFinishRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_AddFav,new SimpleRunner("/user/collect"));
		setTheme(R.style.ActionSheetStyleIOS7);
		// Both picture headers start hidden until the fetched picture count decides which header
		// to show. The adapters come from onCreateAdapter, so these calls depend on it having run
		// during super.onCreate.
		mPicAdapter.setIsShow(false);
		mSinglePicAdapter.setIsShow(false);
		pushEvent(BFMEventCode.HTTP_GetWishDetail, mId);
	}
	
	/**
	 * Injects the annotated views before anything touches them, adds the title's right "more"
	 * button, and makes this activity the comment view's callback.
	 */
	private void initView() {
		disableRefresh() ; 
		FinalActivity.initInjectedView(this);
		mViewRight = (ImageView) addImageButtonInTitleRight(R.drawable.top_more);
		getListView().setOnScrollListener(this);
		mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mEditViewVideoComment.setCallback(this);
	}
	
	/**
	 * The wish owner, when the wish is not is_end, gets the three-item sheet that includes
	 * "complete wish"; everyone else gets share and report. Ownership here is checked against
	 * BUtils.getLocalUser().
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(mWishDetail != null){
			if (mWishDetail.userdata.getId().equals(BUtils.getLocalUser().getId()) && !mWishDetail.is_end) {
				showSelfActionSheet() ; 
			}else{
				showActionSheet();
			}
		}
		
	}
	
	/**
	 * Index 0 shares and index 1 reports the wish with type "4". The sheet is dismissed first if
	 * it is still showing, so the report screen is not opened under it.
	 */
	public void showActionSheet() {
		mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
		        .setCancelButtonTitle(R.string.cancel)
		        .setOtherButtonTitles(getString(R.string.share), getString(R.string.report))
		        .setCancelableOnTouchOutside(true)
		        .setListener(new ActionSheet.ActionSheetListener() {

		            @Override
		            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		            	if(index == 0){
		            		showShareDialog();
		            	}else if(1 == index){
							if (!mActionSheet.isDismissed()) {
								mActionSheet.dismiss();
							}
		            		ReportPlugin.reportUser(WishDetailActivity.this, "4", mId);
		            	}
		            }

		            @Override
		            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		            }
		        })
		        .show();
	}
	
	/**
	 * Indexes are shifted by the leading "complete" item: 0 pushes HTTP_WishFinish, 1 shares and 2
	 * reports.
	 */
	public void showSelfActionSheet() {
		mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
		        .setCancelButtonTitle(R.string.cancel)
		        .setOtherButtonTitles(getString(R.string.wish_detail_complete_wish), getString(R.string.share), getString(R.string.report))
		        .setCancelableOnTouchOutside(true)
		        .setListener(new ActionSheet.ActionSheetListener() {

		            @Override
		            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		            	if(index == 0){
		            		pushEvent(BFMEventCode.HTTP_WishFinish, mWishDetail.getId());
		            	}else if(1 == index){
		            		showShareDialog();
		            	}else if(2 == index){
							if (!mActionSheet.isDismissed()) {
								mActionSheet.dismiss();
							}
		            		ReportPlugin.reportUser(WishDetailActivity.this, "4", mId);
		            	}
		            }

		            @Override
		            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		            }
		        })
		        .show();
	}

	/**
	 * Builds the share sheet from the generic share info. The friend-circle option sends an
	 * FCShareInfo of type "3", and the friend option pushes ShareToFriend with type "15", both
	 * carrying the wish name and pic. These read mWishDetail, which the title button has already
	 * checked for null.
	 */
	private void showShareDialog() {
		new ShareActionSheet(this, createShareInfo(mId), 1)
		.setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
			
			@Override
			public void onFriendcircleShare() {
				FCShareInfo shareInfo = new FCShareInfo();
				shareInfo.type = "3";
				shareInfo.id = mId;
				shareInfo.imgUrl = mWishDetail.pic;
				shareInfo.text = mWishDetail.name;
				FCUtils.shareToFriendCircle(WishDetailActivity.this, shareInfo);
			}
		})
		.setShouldShowFav(true)
		.setShouldShowFriend(true)
		.setShareItemClickListener(new ShareActionSheet.ShareItemClickListener() {
			
			@Override
			public void onItemClick(int itemId) {
				if(itemId== R.id.tv_share_fav){
					addFav();
				}else if(itemId == R.id.tv_share_friend){
					BFMShareMessageActivityPlugin.BFMShareInfo info = new BFMShareMessageActivityPlugin.BFMShareInfo();
					info.mShareId = mId;
					info.mShareName = mWishDetail.name;
					info.mSharePic = mWishDetail.pic;
					info.mShareType = "15" ;
					info.mShareUrl = BUtils.getWishShareJumpUrl(mId);
					pushEvent(BFMEventCode.ShareToFriend, info);
				}
			}
		})
		.show();
	}
	
	/**
	 * Handled by the SimpleRunner on "/user/collect" with type "4" and the wish id as data_id; a
	 * success toasts in onEventRunEnd.
	 */
	private void addFav() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", "4");
		requestParams.put("data_id", mId);
		pushEvent(BFMEventCode.HTTP_AddFav, requestParams);
	}
	
	/**
	 * Every channel gets the app name as title, a fixed ad text from resources, the launcher icon
	 * and a jump URL built from the id.
	 */
	protected com.garbenor.bfm.view.ShareInfo createShareInfo(String id){
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(getString(R.string.app_name));
		shareInfo.setContent(getString(R.string.share_wish_ad_url));
		shareInfo.setContentSina(getString(R.string.share_wish_ad_url));
		shareInfo.setUmImage(new UMImage(this, R.drawable.ic_launcher));
		shareInfo.setJumpUrl(BUtils.getWishShareJumpUrl(id));
		return shareInfo;
	}
	
    /**
     * Each ACTION_UP outside the comment layout hides the keyboard and the layout, even when the
     * layout is already hidden. The event is then always passed to super, so the tapped view still
     * gets its click.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!isEditScopeTouched(ev, mLinearLayoutCommentLayout)) {
                // 1.隐藏键盘
                View view = mEditViewVideoComment.findViewById(R.id.etTalk);
                IBinder binder = view.getWindowToken();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binder, 0);
                // 2.输入框隐藏
                mLinearLayoutCommentLayout.setVisibility(View.INVISIBLE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * getGlobalVisibleRect gives the visible size, and offsetTo moves it to the view's screen
     * position to match getRawX/getRawY. For example, a 1080x120 layout at screen (0,1700) becomes
     * (0,1700)-(1080,1820), so an up at raw y 1750 counts as inside.
     */
    private boolean isEditScopeTouched(MotionEvent ev, View v) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        Rect r = new Rect();
        int[] location = new int[2];
        v.getGlobalVisibleRect(r);
        v.getLocationOnScreen(location);
        r.offsetTo(location[0], location[1]);
        return r.contains(x, y) && ev.getAction() == MotionEvent.ACTION_UP;
    }
    
	/**
	 * The order of addSection is the on-screen order. Video, carousel, single picture and
	 * description come first, then user info, goods, the blessing title bar with comments, the
	 * helper title bar and a four-column helper grid. Blank spacers separate the groups.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		int space = SystemUtils.dipToPixel(this, 5);
		int blank_height = SystemUtils.dipToPixel(this,10) ;
		SectionAdapter sectionAdapter = new SectionAdapter();
		sectionAdapter.addSection(mVideoViewAdapter = new VideoViewAdapter(this).setOnClickListener(this));
		mVideoViewAdapter.mVideoView.setOnCompletionListener(this);
		mVideoViewAdapter.mVideoView.setOnPreparedListener(this);
		mVideoViewAdapter.mVideoView.setOnErrorListener(this);
		mVideoViewAdapter.mSeekBar.setOnSeekBarChangeListener(this);
		// Starts the seek-bar loop in run() one second after the adapter is built, before any
		// video is loaded; run() keeps reposting itself.
		mVideoViewAdapter.mSeekBar.postDelayed(this, 1000);
		
		sectionAdapter.addSection(mPicAdapter = new PicAdapter(this));
		
		sectionAdapter.addSection(mSinglePicAdapter = new SinglePicAdapter(this,this));
		
		sectionAdapter.addSection(mSimpleTextViewAdapter = new SimpleTextViewAdapter(this).setMargin(10, 5, 10, 10));
		
		sectionAdapter.addSection(new BlankAdapter(blank_height)) ;
		
		sectionAdapter.addSection(mWishUserInfoAdapter = new WishUserInfoAdapter(this,this));
		
		sectionAdapter.addSection(new BlankAdapter(blank_height)) ;
		
		sectionAdapter.addSection(mWishGoodsInfoAdapter = new WishGoodsInfoAdapter(this,this)) ;
		
		sectionAdapter.addSection(new BlankAdapter(blank_height)) ;
		
		// Taps on this bar reach onItemClick as its title String, which opens the full comment
		// list.
		VideoTitleBarAdapter bar = (VideoTitleBarAdapter) new VideoTitleBarAdapter(this).setName(R.string.wish_detail_bless_title);
		sectionAdapter.addSection(bar);
		
		mVideoCommentAdapter = new VideoCommentAdapter(this,this);
		sectionAdapter.addSection(mVideoCommentAdapter);
		
		sectionAdapter.addSection(new BlankAdapter(blank_height)) ;
		
		sectionAdapter.addSection(new VideoTitleBarAdapter(this).setName(R.string.wish_detail_helper_title));
		// Four helpers per row with 5dp gaps. Grid taps go to onGridItemClicked, which checks that
		// the wrapped adapter is mHelperAdapter.
		GridAdapterWrapper gridAdapterWrapper = new GridAdapterWrapper(mHelperAdapter = new HelperAdapter(this), 4) ; 
		gridAdapterWrapper.setVerticalSpace(space);
		gridAdapterWrapper.setHorizontalSpace(space) ;
		gridAdapterWrapper.setOnGridItemClickListener(this) ; 
		sectionAdapter.addSection(gridAdapterWrapper) ; 
		sectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 20))) ; 
		return sectionAdapter;
	}
	
	/**
	 * Dispatches on the event code; only HTTP_WishPostComment shows a toast on failure.
	 */
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(BFMEventCode.HTTP_GetWishDetail == evt.getEventCode()){
			if(evt.isSuccess()){
				WishDetail wd = evt.findReturnParam(WishDetail.class);
				JSONObject jo = (JSONObject) evt.getReturnParamAtIndex(1);
				// If parsing left userdata or goods_data null, both are rebuilt from the raw JSON.
				// A missing key throws, is printed and leaves the fields null, and a null userdata
				// then stops the update below.
				if(wd.userdata == null || wd.goods_data == null){
					JSONObject jo_userdata;
					JSONObject jo_goods_data;
					try {
						jo_userdata = jo.getJSONObject("userdata");
						jo_goods_data = jo.getJSONObject("goods_data");
						wd.userdata = JsonParseUtils.buildObject(User.class, jo_userdata) ;
						wd.goods_data = JsonParseUtils.buildObject(Goods.class, jo_goods_data) ;
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(wd.userdata == null){
					return;
				}
				mWishDetail = wd;
				// No pictures shows the video section with pic as its cover, one picture uses the
				// single square image, and more use the carousel. For example, three URLs hide the
				// video and give the banner three pages.
				if(wd.pic_arr == null || wd.pic_arr.size() == 0){
					mVideoViewAdapter.UpdateUI(wd.pic);
				}else{
					mVideoViewAdapter.setIsShow(false);
					if(wd.pic_arr.size() == 1){
						mSinglePicAdapter.setIsShow(true);
						mSinglePicAdapter.setImage(wd.pic_arr.get(0));
					}else{
						mPicAdapter.setIsShow(true);
						FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mSimpleBanner.getLayoutParams();
						lp.width = XApplication.getScreenWidth();
						lp.height = XApplication.getScreenWidth();
						mSimpleBanner.setLayoutParams(lp);
						mSimpleBanner.setAdapter(new PicPagerAdapter(wd.pic_arr));
					}
				}
				// The fetched wish name replaces the fixed title string in the title bar.
				getTextViewTitle().setText(wd.name);
				mSimpleTextViewAdapter.setText(wd.desc);
				
				mWishUserInfoAdapter.updateUi(wd);
				mWishGoodsInfoAdapter.updateUi(wd);
				mVideoCommentAdapter.replaceAll(wd.comm);
				mHelperAdapter.replaceAll(wd.userlist) ;
				// Only the owner, compared with IMKernel.getLocalUser(), gets the revive button.
				// It shows on a finished wish whose finish_num differs from total_num, or on an
				// ended one. On a finished wish that fails this test the visibility is left as it
				// was.
				if(mWishDetail.is_finish){
					if(!mWishDetail.total_num.equals(mWishDetail.finish_num) && mWishDetail.userdata.getId().equals(IMKernel.getLocalUser())){
						mImageViewRevive.setVisibility(View.VISIBLE) ; 
					}
				}else if(mWishDetail.is_end &&  mWishDetail.userdata.getId().equals(IMKernel.getLocalUser())){
					mImageViewRevive.setVisibility(View.VISIBLE) ; 
				}else{
					mImageViewRevive.setVisibility(View.INVISIBLE);
				}
			}
		}else if(BFMEventCode.HTTP_WishPostComment == evt.getEventCode()){
			// A posted comment clears the input's text and hint, hides the input, toasts and
			// fetches the detail again so the new comment appears in the list.
			if(evt.isSuccess()){
				((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setText("");
				((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
				mLinearLayoutCommentLayout.setVisibility(View.INVISIBLE);
				mToastManager.show(R.string.video_toast_comment_success);
				pushEvent(BFMEventCode.HTTP_GetWishDetail, mId);
			}else{
				mToastManager.show(R.string.video_toast_comment_failed);
			}
		}else if(BFMEventCode.HTTP_ReviveWish == evt.getEventCode()){
			if(evt.isSuccess()){
				mToastManager.show(R.string.wish_detail_revive_commited) ;
			}
		}else if(BFMEventCode.HTTP_WishFinish == evt.getEventCode()){
			// Finishing also fetches again so is_finish and the revive button reflect the new
			// state.
			if(evt.isSuccess()){
				mToastManager.show(R.string.wish_detail_complete_wish_success) ; 
				pushEvent(BFMEventCode.HTTP_GetWishDetail, mId);
			}
		}else if(evt.getEventCode() == BFMEventCode.HTTP_AddFav){
			if(evt.isSuccess()){
				mToastManager.show(R.string.fav_successful);
			}
		}
	}
	
	
	/**
	 * Stops the loop and fills the bar to max, then shows the cover image again. Removing the
	 * touch listener stops taps on the video from toggling, and clearing mPause makes the next
	 * center tap reload the path.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		mVideoViewAdapter.mSeekBar.setProgress(mVideoViewAdapter.mSeekBar.getMax());
		mVideoViewAdapter.showVideoImageView();
		mVideoViewAdapter.mVideoView.setOnTouchListener(null);
		mPause = false;
	}

	/**
	 * Resets the same state as completion but leaves the cover hidden; it returns false to the
	 * caller.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mVideoViewAdapter.hideProgressBar();
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		mPause = false;
		mVideoViewAdapter.mVideoView.setOnTouchListener(null);
		return false;
	}

	/**
	 * Hides the spinner and posts run() right away so max and progress take the duration. It marks
	 * the video as loaded and lets taps on the video toggle play and pause.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mVideoViewAdapter.hideProgressBar();
		mVideoViewAdapter.mSeekBar.post(this);
		mPause = true;
		mVideoViewAdapter.mVideoView.setOnTouchListener(this);
	}

	/**
	 * Only drags by the user seek. run()'s own setProgress arrives with fromUser false, so the bar
	 * and player do not drive each other. Progress is in milliseconds because run() sets max to
	 * the duration.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			mVideoViewAdapter.mVideoView.seekTo(progress);
		}
	}

	/**
	 * Stops the loop during a drag so run() does not move the thumb away from the user's finger.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mVideoViewAdapter.mSeekBar.removeCallbacks(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mVideoViewAdapter.mSeekBar.postDelayed(this, 1000);
	}

	/**
	 * Sets max to the duration and progress to the current position, then reposts itself every
	 * 1000 ms. For example, a 60000 ms video at 15000 ms shows a quarter-full bar. The loop ends
	 * only through removeCallbacks in the listeners, onPause and onDestroy.
	 */
	@Override
	public void run() {
		mVideoViewAdapter.mSeekBar.setMax(mVideoViewAdapter.mVideoView.getDuration());
		mVideoViewAdapter.mSeekBar.setProgress(mVideoViewAdapter.mVideoView.getCurrentPosition());
		mVideoViewAdapter.mSeekBar.postDelayed(this, 1000);
	}

	/**
	 * No branch runs until the detail has loaded. Branches match by view id first, so the
	 * ImageView branch at the end only handles images not matched earlier.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(mWishDetail != null){
			if (R.id.ivCenter == id) {
				if(mWishDetail != null){
					if (mVideoViewAdapter.mVideoView.isPlaying()) {
						mVideoViewAdapter.showVideoCenter();
						mVideoViewAdapter.mVideoView.pause();
						mVideoViewAdapter.mSeekBar.removeCallbacks(this);
					} else {
						// Without a prepared video, the path is set from video_url and a spinner
						// is shown; otherwise start() resumes from the paused position. Progress
						// polling restarts after 500 ms.
						if (!mPause) {
							mVideoViewAdapter.mVideoView.setVideoPath(mWishDetail.video_url);
							mVideoViewAdapter.showProgressBar();
						}
						mVideoViewAdapter.hideVideoImageView();
						mVideoViewAdapter.hideVideoCenter();
						mVideoViewAdapter.mVideoView.start();
						mVideoViewAdapter.mSeekBar.postDelayed(this, 500);
					}
				}
			}else if(R.id.iv_revive == id){
				// The dialog collects name, contact and city, which are pushed after mId in the
				// order ReviveWishRunner reads them.
				WishReviveDialog dialog = new WishReviveDialog(this, new WishReviveDialog.ReviveInfoCompleteListener() {
					
					@Override
					public void complete(String name, String contact, String city) {
						pushEvent(BFMEventCode.HTTP_ReviveWish,mId, name, contact, city);
					}
				}) ; 
				dialog.show() ; 
			}else if(R.id.tv_hi == id){
				
				if(mWishDetail != null){
					
					// Saying hi to yourself is refused. Friends can always chat, while others are
					// limited by BUtils.checkHiTimes. Each allowed chat is recorded with
					// saveHiTimes, then the chat opens with the owner's level_id as "typeid".
					if(mWishDetail.userdata.getId().equals(IMKernel.getLocalUser())){
						mToastManager.show(R.string.video_toast_hi_can_not_self);
					}else{
						boolean can_hi = false;
						if(IMKernel.getInstance().isFriend(mWishDetail.userdata.getId())){
							can_hi = true;
						}else{
							can_hi = BUtils.checkHiTimes(mWishDetail.userdata.getId());
						}
						if(can_hi){
							BUtils.saveHiTimes(mWishDetail.userdata.getId());
							Bundle b = new Bundle();
							b.putString("typeid", mWishDetail.userdata.level_id);
							ActivityType.launchChatActivity(this, 1, mWishDetail.userdata.getId(), mWishDetail.userdata.getName(), b );
						}else{
							// When hi is refused, a VIP gets an "empty" toast and a non-VIP gets a
							// dialog whose positive button opens VIPCenterActivity. A null local
							// vCard or a null hi_limit shows nothing.
							User user = (User) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
							if(user != null && user.hi_limit != null){
								if(user.is_vip){
									mToastManager.show(R.string.video_toast_hi_empty);
								}else{
									showYesNoDialog(R.string.gold_tixian_when_chongzhi , R.string.video_toast_hi_null,new  DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialogInterface, int which) {
											if(which == DialogInterface.BUTTON_POSITIVE){
												SystemUtils.launchActivity(WishDetailActivity.this, VIPCenterActivity.class);
											}
										}
									});
								}
							}
						}
					}
				}
				
			}else if(R.id.tv_bless == id){
				// Blessing is only allowed while the wish is neither ended nor finished.
				// mReplyComment is cleared so the post goes out as top-level.
				if(!mWishDetail.is_end && !mWishDetail.is_finish){
					mReplyComment = null;
					mLinearLayoutCommentLayout.setVisibility(View.VISIBLE);
					mEditViewVideoComment.switchExpressionToTextInput() ; 
					((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setHint("");
				}
				
			}else if (R.id.ll_goods_container == id){
				// Goods detail opens only while the wish is still active.
				if(!mWishDetail.is_end && !mWishDetail.is_finish){
					WishGoodsDetailActivity.startActivity(this,mWishDetail);
				}
			}else if(R.id.ll_user == id){
				if(mWishDetail != null){
					SystemUtils.launchIDActivity(this, UserDetailActivity.class, mWishDetail.userdata.getId()) ;
				}
			}else if(view instanceof ImageView){
				// The tag is the image URL set by PicPagerAdapter or SinglePicAdapter. The photo
				// viewer opens at that URL over the full pic_arr, and untagged images are ignored.
				if(view.getTag() != null){
					String string = (String) view.getTag();
					if(mWishDetail.pic_arr != null && !mWishDetail.pic_arr.isEmpty()){
						LookPhotosActivity.launch(this, string, (ArrayList)mWishDetail.pic_arr);
					}
				}
			}
		}
	}
	
	/**
	 * Title-bar taps arrive as their title String and are matched against the resource text. The
	 * blessing title opens all comments with type "wish_comment", and the helper title opens
	 * HelperListActivity. A User item opens that user's detail when its id is not null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View pView) {
		super.onItemClick(parent, obj, pView);
		
		if(obj instanceof String){
			String title = (String)obj;
			if(mWishDetail != null){
				if(BUtils.textEquals(title, R.string.wish_detail_bless_title)){
					Bundle bundle = new Bundle();
					bundle.putString("id", mId);
					bundle.putString("type", "wish_comment");
					SystemUtils.launchActivity(this, VideoCommentAllActivity.class, bundle);
				}else if(BUtils.textEquals(title, R.string.wish_detail_helper_title)){
					SystemUtils.launchIDActivity(this, HelperListActivity.class, mId) ; 
				}
			}
		}else if(obj instanceof User){
			User user = (User)obj ; 
			if(user.getId() != null){
				SystemUtils.launchIDActivity(this, UserDetailActivity.class, user.getId()) ; 
			}
			
		}
	}
	
	/**
	 * position indexes directly into mHelperAdapter, because the helper grid is the only
	 * GridAdapterWrapper checked here.
	 */
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		if(gaw.getWrappedAdapter() == mHelperAdapter){
			User user = (User) mHelperAdapter.getItem(position);
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, user.getId()) ; 
		}
	}

	/**
	 * Attached only between onPrepared and completion or error. The action is not checked, so
	 * every MotionEvent delivered toggles play and pause. Returning false lets the event continue
	 * to the view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (view.getId() == R.id.vv) {
			if (mVideoViewAdapter.mVideoView.isPlaying()) {
				mVideoViewAdapter.showVideoCenter();
				mVideoViewAdapter.mVideoView.pause();
				mVideoViewAdapter.mSeekBar.removeCallbacks(this);
			} else {
				mVideoViewAdapter.hideVideoCenter();
				mVideoViewAdapter.mVideoView.start();
				mVideoViewAdapter.mSeekBar.postDelayed(this, 500);
			}
		}
		return false;
	}
	/**
	 * Stops playback and cancels the seek-bar loop so run() does not keep firing after the page is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mVideoViewAdapter != null){
			mVideoViewAdapter.mVideoView.stopPlayback();
			mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		}
	}

	/**
	 * Shows the cover and pauses without clearing mPause, so the center button resumes the same
	 * video instead of reloading it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mVideoViewAdapter != null){
			mVideoViewAdapter.showVideoImageView();
			mVideoViewAdapter.mVideoView.pause();
			mVideoViewAdapter.mSeekBar.removeCallbacks(this);
		}
	}
	
	/**
	 * Sets the comment as the reply target. The hint is built from video_comment_reply with the
	 * commenter's name, and the reply is sent with that comment's user_id.
	 */
	@Override
	public void commentClicked(VideoComment comment) {
		mReplyComment = comment;
		mLinearLayoutCommentLayout.setVisibility(View.VISIBLE);
		mEditViewVideoComment.switchExpressionToTextInput();
		((EditText) mEditViewVideoComment.findViewById(R.id.etTalk)).setHint(getString(R.string.video_comment_reply,comment.name));
	}
	
	/**
	 * Text that is blank after trim gets a toast and nothing is sent. Otherwise mId, the untrimmed
	 * text and the target ("0" or the replied user's user_id) are pushed, and the keyboard is
	 * hidden.
	 */
	private void postComment(String comment){
		if(!TextUtils.isEmpty(comment.trim())){
			if(mReplyComment == null){
				pushEvent(BFMEventCode.HTTP_WishPostComment, mId, comment,"0");
			}else{
				pushEvent(BFMEventCode.HTTP_WishPostComment, mId, comment ,mReplyComment.user_id) ; 
			}
			IBinder ib = mEditViewVideoComment.findViewById(R.id.etTalk).getWindowToken();
			mIMM.hideSoftInputFromWindow(ib, 0);
		}else{
			mToastManager.show(R.string.video_toast_null_comment);
		}
	}

	@Override
	public void emojiButtonTouched() {
	}
	@Override
	public void sendButtonTouched(String msg) {
		postComment(msg);
	}
	/**
	 * Fetches the detail again each time the page returns to the foreground, so the first launch
	 * fetches from both onCreate and here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pushEvent(BFMEventCode.HTTP_GetWishDetail, mId);
	}
	
	
	/**
	 * Returns the same inflated view for every position. HideableAdapter's setIsShow decides
	 * whether it appears, and the pictures themselves are drawn by mSimpleBanner.
	 */
	private static class PicAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public PicAdapter( Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.rank_adapter_ad);
			FinalActivity.initInjectedView(context, WishDetailActivity.class, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}

	}
	
	/**
	 * Non-static so each page can use the activity as its context and click listener. A new
	 * CENTER_CROP, match-parent ImageView is created only when no view is passed in. Each page is
	 * tagged with its URL so onClick can open the photo viewer at that picture.
	 */
	private  class PicPagerAdapter extends SetCyclePagerAdapter<String>implements IndicatorViewPager.IndicatorPageAdapter
	{
		public PicPagerAdapter(List<String> list) {
			super(list);
		}
		
		@Override
		protected View getCycleView(View v, int pos) {
			if(v == null){
				ImageView iv = new ImageView(WishDetailActivity.this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v = iv;
				iv.setOnClickListener(WishDetailActivity.this);
			}
			ImageView iv = (ImageView) v;
			String photoUrl = (String) getItem(pos);
			XApplication.setBitmap(iv, photoUrl, R.drawable.default_pic);
			iv.setTag(photoUrl);
			return v;
		}

		/**
		 * Returns the real number of picture URLs in the list.
		 */
		@Override
		public int getPageCount() {
			return mListObject.size();
		}
	}
	
    /**
     * Reads id, name, contact and city from params 0 to 3, the order the revive dialog pushes
     * them, and posts to "/wish/resurgence". Success is set only when "ok" is true; otherwise the
     * event stays unsuccessful and onEventRunEnd shows nothing.
     */
    private static class ReviveWishRunner extends XHttpRunner {

        @Override
        public void onEventRun(Event event) throws Exception {
            String id = (String) event.getParamAtIndex(0);
            String name = (String) event.getParamAtIndex(1);
            String contact = (String) event.getParamAtIndex(2);
            String city = (String) event.getParamAtIndex(3);
            RequestParams params = new RequestParams();
            params.put("id", id);
            params.put("name", name);
            params.put("contact", contact);
            params.put("city", city);
            JSONObject jo = doPost(event, "/wish/resurgence", params);
            if (jo.getBoolean("ok")) {
                event.setSuccess(true);
            }
        }

    }
	
	/**
	 * One ImageView built once, square at screen width and CENTER_CROP, with clicks sent to the
	 * activity's onClick.
	 */
	private static class SinglePicAdapter extends HideableAdapter{
		
		ImageView mConvertView ; 
		
		public SinglePicAdapter(Context context,View.OnClickListener onClickListener){
			mConvertView = new ImageView(context) ; 
			mConvertView.setLayoutParams(new AbsListView.LayoutParams(XApplication.getScreenWidth(), XApplication.getScreenWidth())) ; 
			mConvertView.setScaleType(ImageView.ScaleType.CENTER_CROP) ; 
			mConvertView.setOnClickListener(onClickListener) ; 
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView ; 
		}


		/**
		 * Loads the URL with default_pic as placeholder and tags the view with it, which the
		 * ImageView branch of onClick uses.
		 */
		public void setImage(String url) {
			XApplication.setBitmap(mConvertView, url, R.drawable.default_pic);
			mConvertView.setTag(url) ; 
		}
		
	}
	
    /**
     * Posts the wish id to "/wish/finish" and marks success only when "ok" is true, which triggers
     * the toast and the fetch in onEventRunEnd.
     */
    private static class WishFinishRunner extends XHttpRunner {

        @Override
        public void onEventRun(Event event) throws Exception {

            String id = (String) event.getParamAtIndex(0);
            RequestParams params = new RequestParams();
            params.put("id", id);
            JSONObject jo = doPost(event, "/wish/finish", params);
            if (jo.getBoolean("ok")) {
                event.setSuccess(true);
            }
        }
    }
}
