/*
 * Shows one activity's detail page for the id passed in the intent extra "id". onCreate registers
 * runners for the detail fetch, red-packet claim and favorite requests, then asks for the detail.
 * Each result comes back through onEventRunEnd. A successful detail load stores mMatchDetail and
 * calls updateUI, which renders the HTML content and sets the buttons for the not-started, running
 * or ended state. mMatchDetail stays null until that first load succeeds, so most click paths
 * check it first. Signing up runs readDrafts, then showActionSheet, then onOtherButtonClick, and a
 * successful apply event reloads the detail.
 */
package com.garbenor.bfm.ui.competition;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.media.UMImage;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.CooperationDialogActivity;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.gold.RedpacketsActivity;
import com.garbenor.bfm.ui.my.Draft;
import com.garbenor.bfm.ui.my.DraftActivity;
import com.garbenor.bfm.ui.rank.BFMShareMessageActivityPlugin;
import com.garbenor.bfm.ui.rank.RankViewPagerActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.dialog.LevelUpDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MatchDetailActivity extends XBaseActivity implements View.OnClickListener,ActionSheet.ActionSheetListener{
	
	/**
	 * These fields are filled by FinalActivity.initInjectedView in onCreate; click="onClick" sends
	 * taps to onClick below.
	 */
	@ViewInject(id = R.id.wv)
	WebView mWebView;
	
	@ViewInject(id = R.id.btnApply,click="onClick")
	TextView mBtnApply;
	
	@ViewInject(id = R.id.tv_time)
	TextView mTextViewTime;

	@ViewInject(click="onClick",id = R.id.btnCooperation)
	TextView mBtnCooperation;
	@ViewInject(click="onClick",id = R.id.btnContact)
	TextView mBtnContact;

	/**
	 * Built in code by initView, not from the layout, and kept invisible until updateUI finds an
	 * unclaimed red packet.
	 */
	protected ImageView mImageViewRedButton;
	
	private String mActivityId;
	private MatchDetail mMatchDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the id is already set while the base class runs its
		// setup.
		mActivityId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		
		// Must run before initView, which uses mWebView; until injection it is null.
		FinalActivity.initInjectedView(this);
		setTheme(R.style.ActionSheetStyleIOS7);
		registerPlugin(new BFMShareMessageActivityPlugin());
		
		addTextButtonInTitleRight(R.string.share);
		
		// Registered before the pushEvent at the end of onCreate, which sends mActivityId as the
		// event parameter.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetActivityDetail, 
				new SimpleGetDetailRunner("/activity/index", MatchDetail.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ReceiveMatchRedPacket, new ReceiveMatchRedPacketRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddFav, new SimpleRunner("/user/collect"));
		
		// No runner for HTTP_ApplyActivity is registered in this class; it is only listened for,
		// so a successful apply can trigger a detail reload.
		addAndManageEventListener(BFMEventCode.HTTP_ApplyActivity);
		
		initView();
		
		pushEvent(BFMEventCode.HTTP_GetActivityDetail, mActivityId);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// The sheet's link comes from createShareInfo. The friend-circle and friend options also
		// need the loaded title and picture.
		new ShareActionSheet(this, createShareInfo(mActivityId),1)
		.setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
			
			@Override
			public void onFriendcircleShare() {
				// The detail may not have loaded yet, and title and pic come from it.
				if(mMatchDetail == null) return;
				FCShareInfo fcInfo = new FCShareInfo();
				fcInfo.type = "4";
				fcInfo.id = mActivityId;
				fcInfo.text = mMatchDetail.title;
				fcInfo.imgUrl = mMatchDetail.pic;
				FCUtils.shareToFriendCircle(MatchDetailActivity.this, fcInfo);
			}
		})
		.setShouldShowFav(true).setShouldShowFriend(true)
		.setShareItemClickListener(new ShareActionSheet.ShareItemClickListener() {
			@Override
			public void onItemClick(int itemId) {
				// A favorite needs only the id, so it works before the detail loads; a friend
				// share needs mMatchDetail for its name and picture.
				if(itemId == R.id.tv_share_fav){
					addFav();
					
				}else if(itemId == R.id.tv_share_friend && mMatchDetail != null){
					BFMShareMessageActivityPlugin.BFMShareInfo info = new BFMShareMessageActivityPlugin.BFMShareInfo();
					info.mShareId = mActivityId;
					info.mShareName = mMatchDetail.title;
					info.mSharePic = mMatchDetail.pic;
					info.mShareType = "12";
					info.mShareUrl = BUtils.getMatchShareJumpUrl(mActivityId);
					pushEvent(BFMEventCode.ShareToFriend,info);
				}
			}
		}).show();
	}

	@SuppressLint({"SetJavaScriptEnabled", "InlinedApi", "NewApi"})
	protected void initView() 
	{		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		mWebView.setWebViewClient(new XWebViewClient());
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A background color of 0 makes the WebView transparent.
		mWebView.setBackgroundColor(0);
		mWebView.setLayerType(1, null);
		
		// floating red packet button in the bottom right corner
		mImageViewRedButton = new ImageView(this);
		// Anchored 91dp above the bottom and 10dp in from the right edge, and layered over the
		// layout by addContentView.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		lp.bottomMargin = SystemUtils.dipToPixel(this, 91);
		lp.rightMargin = SystemUtils.dipToPixel(this, 10);
		mImageViewRedButton.setImageResource(R.drawable.lucky_btn3);
		mImageViewRedButton.setOnClickListener(this);
		addContentView(mImageViewRedButton, lp);
		mImageViewRedButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mActivityLayoutId = R.layout.activity_matchdetail;
		attribute.mTitleTextStringId = R.string.activity_detail_title;
	}




	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GetActivityDetail){
			if(event.isSuccess()){
				mMatchDetail = event.findReturnParam(MatchDetail.class);
				updateUI(mMatchDetail);
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_ApplyActivity){
			if(event.isSuccess()){
				// Reloads the detail after applying, so updateUI shows the new join state on the
				// button.
				pushEvent(BFMEventCode.HTTP_GetActivityDetail, mActivityId);
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_ReceiveMatchRedPacket){
			if(event.isSuccess()){
				// Return values are looked up by type, matching the Boolean and String added by
				// ReceiveMatchRedPacketRunner.
				boolean is_get = event.findReturnParam(Boolean.class);
				String money = event.findReturnParam(String.class);
				// Only a numeric amount above zero opens the red-packet screen. For example, "5"
				// launches RedpacketsActivity, while "0" or a non-numeric value shows the
				// no-result dialog.
				if(SystemUtils.isNum(money) && Integer.valueOf(money) > 0){
					Bundle bundle = new Bundle();
					bundle.putString("user_id", IMKernel.getLocalUser());
					bundle.putString("user_name", BUtils.getLocalUser().getName());
					bundle.putBoolean("is_from_self", false);
					
					// A JSON object holding only the activity id, for example {"id":"42"} when
					// mActivityId is "42".
					String content = "{\"id\":\""+mActivityId+"\"}";
					bundle.putString("content", content);
					bundle.putBoolean("is_match", true);					
					bundle.putBoolean("is_get", is_get);
					bundle.putString("money", money);					
					
					SystemUtils.launchActivity(this, RedpacketsActivity.class,bundle);
				}else{
					showYesNoDialog(R.string.redpacket_btn_ok, R.string.redpacket_btn_cancel, R.string.redpacket_nores, null);
				}
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_AddFav){
			if(event.isSuccess()){
				mToastManager.show(R.string.fav_successful);
			}
		}
	}

	/**
	 * The title is the app name, the share text is fixed, the image is the launcher icon, and only
	 * the jump URL depends on the id.
	 */
	protected ShareInfo createShareInfo(String id){
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(getString(R.string.app_name));
		shareInfo.setContent(getString(R.string.share_text_match_detail));
		shareInfo.setContentSina(getString(R.string.share_text_match_detail));
		shareInfo.setUmImage(new UMImage(this, R.drawable.ic_launcher));
		shareInfo.setJumpUrl(BUtils.getMatchShareJumpUrl(id));
		return shareInfo;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The apply button follows the match state. If ended, it plays the prize video when there
		// is one. If running and not joined, it starts sign-up. If joined, it opens the ranking.
		// The null check below covers the whole if/else.
		if(id == R.id.btnApply){
			if(mMatchDetail != null)
			if(mMatchDetail.is_end.equals(MatchDetail.STATUS_END)){
				//已经结束
				if(mMatchDetail.has_prize){
					try {
						// A playback failure is caught here and shown as a toast instead of ending
						// the activity.
						BUtils.playVideo(this, mMatchDetail.prize_video_url);
					}catch (Exception e) {
						mToastManager.show(R.string.video_url_error);
					}
				}
			}else{
				if(mMatchDetail.is_join.equals(MatchDetail.STATUS_UNJOIN)){
					//去报名
					readDrafts();
				}else{
					//查看排名
					SystemUtils.launchIDAndNameActivity(this, RankViewPagerActivity.class,mActivityId,mMatchDetail.title);
				}
			}
		}
		else if(id == R.id.btnCooperation){
			CooperationDialogActivity.launch(this, mActivityId, getString(R.string.cooperation_apply_agency));
		}else if(id == R.id.btnContact){
			if(mMatchDetail != null){
				ActivityType.launchChatActivity(this, 1, mMatchDetail.im_id, mMatchDetail.im_name);
			}
		}else if(v == mImageViewRedButton){
			// For a loaded detail, a match that has not started gets a message dialog. A started
			// match with is_join "1" requests the packet without a progress dialog. Otherwise the
			// user is asked to join, and the positive button starts sign-up.
			if(mMatchDetail != null){
				if(mMatchDetail.is_start){
					if(mMatchDetail.is_join.equals("1")){
						pushEventNoProgress(BFMEventCode.HTTP_ReceiveMatchRedPacket, mActivityId);
					}else{
						showYesNoDialog(R.string.activity_join_btn, R.string.activity_unjoin_msg, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									readDrafts();
								}
							}
						});
					}
				}else{
					new LevelUpDialog(this).setString(getString(R.string.activity_unstart_msg)).show();
				}
			}
		}
	}
	
	/**
	 * updateUI appends this empty 83px-tall block after the HTML content, which adds blank space
	 * at the end of the page.
	 */
	private String addDiv()
	{
		return "<div style=\"height:83px;\"></div>";
	}
	
	/**
	 * Sends type "3" with the activity id as data_id; a success toast follows in onEventRunEnd.
	 */
	private void addFav()
	 {
		 HashMap<String, String> requestParams = new HashMap<String, String>();
		 requestParams.put("type", "3");
		 requestParams.put("data_id", mActivityId);
		 pushEvent(BFMEventCode.HTTP_AddFav,requestParams);
	 }
	
	/**
	 * Loads every clicked link in this same WebView by returning true. When a page finishes, it
	 * closes the progress dialog that updateUI opened.
	 */
	protected class XWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			mWebView.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissXProgressDialog();
		}
	}
	
	private void updateUI(MatchDetail detail)
	{
		// Stays open until XWebViewClient.onPageFinished dismisses it.
		showXProgressDialog();
		mWebView.loadDataWithBaseURL(null, detail.content + addDiv(), "text/html" , "utf-8", null);
		// Shown only when there is a red packet and the match has not ended; nothing here hides it
		// again.
		if (detail.has_red && !detail.is_end.equals(MatchDetail.STATUS_END)) {
			mImageViewRedButton.setVisibility(View.VISIBLE);
		}
		// Not started: the apply button is grey and unclickable, and the text shows a countdown to
		// start_time. Started and ended: the button shows prize or end text. Started and running:
		// the text counts down to endtime, and the button text follows is_join.
		if(detail.is_start)
		{
			if(detail.is_end.equals(MatchDetail.STATUS_END))
			{
				mBtnCooperation.setClickable(false);
				mTextViewTime.setText(R.string.activity_btn_end);
				if(detail.has_prize)
					mBtnApply.setText(R.string.match_btn_end_prize);
				else {
					mBtnApply.setText(R.string.match_btn_end);
					mBtnApply.setBackgroundResource(R.drawable.gen_btn_lil_d);
				}
			}else{
				mTextViewTime.setText(getString(R.string.activity_countdown, BUtils.getFormatDateFromSeconds(detail.endtime)));
				String status = detail.is_join;
				// An is_join value other than "0" or "1" leaves the button text as it was.
				if(status.equals(MatchDetail.STATUS_UNJOIN))
					mBtnApply.setText(R.string.activity_btn_apply);
				else if(status.equals(MatchDetail.STATUS_JOINED))
					mBtnApply.setText(R.string.match_btn_rank_view);
			}	
		}else{
			mBtnApply.setClickable(false);
			// start_time is a numeric string; Long.parseLong throws NumberFormatException on
			// anything else.
			mTextViewTime.setText(getString(R.string.activity_countdown_start, BUtils.getFormatDateFromSeconds(Long.parseLong(detail.start_time))));
			mBtnApply.setBackgroundResource(R.drawable.gen_btn_grey);
		}
	}
    
    /**
     * Reads the Draft records off the UI thread, then shows the sign-up sheet on the UI thread
     * with a draft option only when at least one draft exists.
     */
    protected void readDrafts() {
		AsyncTask<Void, Void, List<Draft>> task = new AsyncTask<Void, Void, List<Draft>>() {
			
			@Override
			protected List<Draft> doInBackground(Void... params) {
				return XDB.getInstance().readAll(Draft.class, true);
			}
			
			@Override
			protected void onPostExecute(List<Draft> result) {
				if(!result.isEmpty()){
					showActionSheet(true);
				}else{
					showActionSheet(false);
				}
			}
			
		};
		task.execute();
	}

    /**
     * Button order sets the indexes used in onOtherButtonClick. Index 0 is video and 1 is picture;
     * index 2 is drafts and exists only when hasDraft is true.
     */
    protected void showActionSheet(boolean hasDraft) {
    	String[] buttons = null;
    	if(hasDraft){
    		buttons = new String[]{getString(R.string.competition_video),getString(R.string.competition_pic),getString(R.string.competition_draft)};
    	}else{
    		buttons = new String[]{getString(R.string.competition_video),getString(R.string.competition_pic)};
    	}
    	ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(buttons)
				.setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}
    
	/**
	 * No action is needed when the sheet closes or is cancelled.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	/**
	 * Index 0 opens JoinActivity and index 1 opens JoinPhotoActivity, both with the id and the
	 * loaded title; index 2 opens DraftActivity with the id only.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (0 == index) {
			SystemUtils.launchIDAndNameActivity(this, JoinActivity.class, mActivityId,
					mMatchDetail.title);
		}else if (1 == index) {
			SystemUtils.launchIDAndNameActivity(this, JoinPhotoActivity.class, mActivityId,
					mMatchDetail.title);
		}else if(2 == index){
			SystemUtils.launchIDActivity(this, DraftActivity.class, mActivityId);
		}
	}
}
