/*
 * Shows one match: it reads the match id from the launching intent, registers HTTP runners for
 * detail, red packet and favourite requests, then requests the detail. Results come back through
 * onEventRunEnd, which caches the parsed MatchDetail in mMatchDetail and passes it to updateUI to
 * render its HTML in the WebView and set the buttons and countdown text. Click and share handlers
 * read that cached detail and mostly do nothing while it is still null. Joining goes through
 * readDrafts, which loads saved drafts off the UI thread and then offers video, photo or, when
 * drafts exist, draft entry screens.
 */
package com.garbenor.bfm.ui.competition;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.garbenor.menu.Menu;
import com.garbenor.menu.MenuDialog;
import com.garbenor.menu.OnMenuClickListener;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class XSMatchDetailActivity extends XBaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	/**
	 * Views are bound by FinalActivity.initInjectedView; entries with click="onClick" also route
	 * their clicks to onClick below.
	 */
	@ViewInject(id=R.id.wv)
	WebView mWebView;
	@ViewInject(id=R.id.tv_time)
	TextView mTextViewTime;
	@ViewInject(click="onClick",id=R.id.btnApply)
	TextView mBtnApply;
	@ViewInject(click="onClick",id=R.id.btnCooperation)
	TextView mBtnCooperation;
	@ViewInject(click="onClick",id=R.id.btnContact)	
	TextView mBtnContact;
	protected ImageView mImageViewRedButton;
	
	/**
	 * The match id from the intent's "id" extra; it is the key for every request and every screen
	 * launched from here.
	 */
	private String mActivityId;
	
	/**
	 * Null until the first successful detail response, and replaced each time the detail is
	 * reloaded, as after a successful apply.
	 */
	private MatchDetail mMatchDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivityId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		// Injection looks views up by id, so it runs after super.onCreate.
		FinalActivity.initInjectedView(this);
		
		setTheme(R.style.ActionSheetStyleIOS7);
		registerPlugin(new BFMShareMessageActivityPlugin());
		
		addTextButtonInTitleRight(R.string.share);
		
		// Each runner binds an event code to an endpoint; the detail runner parses into
		// MatchDetail, which onEventRunEnd later pulls out with findReturnParam.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetActivityDetail, new SimpleGetDetailRunner("/activity/index",
				MatchDetail.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ReceiveMatchRedPacket, new ReceiveMatchRedPacketRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddFav, new SimpleRunner("/user/collect"));
		
		// No runner for apply is registered here; listening is what lets onEventRunEnd reload the
		// detail when that event succeeds.
		addAndManageEventListener(BFMEventCode.HTTP_ApplyActivity);
		
		initView();
		// Sent after initView so the WebView and red button exist by the time updateUI runs.
		pushEvent(BFMEventCode.HTTP_GetActivityDetail, mActivityId);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The share content uses only fixed strings and the launcher icon; the match id only
		// shapes the jump URL.
		ShareInfo shareInfo = createShareInfo(mActivityId);
		new ShareActionSheet(this, shareInfo, 1)
				.setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
					
					@Override
					public void onFriendcircleShare() {
						// Friend circle posts need the title and picture, so before the detail
						// loads this returns without doing anything.
						if (mMatchDetail == null) {
							return;
						}
						FCShareInfo fcInfo = new FCShareInfo();
						fcInfo.type = "4";
						fcInfo.id = mActivityId;
						fcInfo.text = mMatchDetail.title;
						fcInfo.imgUrl = mMatchDetail.pic;
						FCUtils.shareToFriendCircle(XSMatchDetailActivity.this, fcInfo);
					}
				}).setShouldShowFav(true).setShouldShowFriend(true)
				.setShareItemClickListener(new ShareActionSheet.ShareItemClickListener() {

					@Override
					public void onItemClick(int itemId) {
						// Favouriting needs only the id, so it works before the detail has loaded.
						if (itemId == R.id.tv_share_fav){
							addFav();
						}else if (itemId == R.id.tv_share_friend && mMatchDetail != null){
							BFMShareMessageActivityPlugin.BFMShareInfo info = new BFMShareMessageActivityPlugin.BFMShareInfo();
							info.mShareId = mActivityId;
							info.mShareName = mMatchDetail.title;
							info.mSharePic = mMatchDetail.pic;
							info.mShareType = "12";
							info.mShareUrl = BUtils.getMatchShareJumpUrl(mActivityId);
							pushEvent(BFMEventCode.ShareToFriend, info);
						}
					}
				}).show();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	protected void initView() {
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new XWebViewClient());  
         
        // Wide viewport plus overview mode make the page fit the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);  
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        mWebView.setBackgroundColor(0);
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE.
        mWebView.setLayerType(1, null);  
        
        // Created in code with no layout id, so onClick matches it by reference rather than by id.
        // It floats in the bottom right corner and starts hidden; updateUI shows it.
        mImageViewRedButton = new ImageView(this);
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
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Read by the base class while it builds the screen: no back button or title bar, and the
		// layout the injected views come from.
		ba.mAddBackButton = false;
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_xs_match_detail;
		ba.mTitleTextStringId = R.string.activity_detail_title;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A failed detail request leaves mMatchDetail and the screen as they were.
		if (event.getEventCode() == BFMEventCode.HTTP_GetActivityDetail){
			if (event.isSuccess()){
				mMatchDetail = event.findReturnParam(MatchDetail.class);
				updateUI(mMatchDetail);
			}
		}else if (event.getEventCode() == BFMEventCode.HTTP_ApplyActivity){
			if (event.isSuccess()) {
				pushEvent(BFMEventCode.HTTP_GetActivityDetail, mActivityId);
			}
		}else if (event.getEventCode() == BFMEventCode.HTTP_ReceiveMatchRedPacket){
			if (event.isSuccess()) {
				// Both values are picked from the result by type. With money "5", isNum passes and
				// 5 > 0, so the red packet screen opens; "0" or a non-numeric string shows the
				// no-result dialog.
				boolean is_get = event.findReturnParam(Boolean.class);
				String money = event.findReturnParam(String.class);
				
				if (SystemUtils.isNum(money) && Integer.valueOf(money) > 0) {
					Bundle bldl = new Bundle();
					bldl.putString("user_id", IMKernel.getLocalUser());
					bldl.putString("user_name", BUtils.getLocalUser().getName());
					bldl.putBoolean("is_from_self", false);
					// Builds the JSON {"id":"<match id>"} by string joining.
					bldl.putString("content", "{\"id\":\""+ mActivityId +"\"}");
					bldl.putBoolean("is_match", true);
					bldl.putBoolean("is_get", is_get);
					bldl.putString("money", money);
					SystemUtils.launchActivity(this, RedpacketsActivity.class, bldl);
				}else {
					showYesNoDialog(R.string.redpacket_btn_ok, R.string.redpacket_btn_cancel, R.string.redpacket_nores, null);
				}
			}
		}else if (event.getEventCode() == BFMEventCode.HTTP_AddFav){
			if (event.isSuccess()) {
				mToastManager.show(R.string.fav_successful);
			}
		}
	}
	
	protected ShareInfo createShareInfo(String id) {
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
		// Injected buttons are matched by id first; the red button has no layout id, so it is
		// matched by reference last.
		final int id = v.getId();
		if (id == R.id.btnApply){
			if (mMatchDetail != null){
				// Once ended, the apply button only plays the prize video, and only when has_prize
				// is set. Before the end, is_join "0" starts the join flow and any other value
				// opens the ranking.
				if (mMatchDetail.is_end.equals("1")) {
					if (mMatchDetail.has_prize){
						try {
							BUtils.playVideo(this, mMatchDetail.prize_video_url);
						} catch (Exception e) {
							mToastManager.show(R.string.video_url_error);
						}
					}
				}else {
					if (mMatchDetail.is_join.equals("0")) {
						readDrafts();
					}else {
						SystemUtils.launchIDAndNameActivity(this, RankViewPagerActivity.class, mActivityId, mMatchDetail.title);
					}
				}
			}
		}else if (id == R.id.btnCooperation){
			CooperationDialogActivity.launch(this, mActivityId, getString(R.string.cooperation_apply_agency));
		}else if (id == R.id.btnContact){
			if (mMatchDetail != null){
				ActivityType.launchChatActivity(this, 1, mMatchDetail.im_id, mMatchDetail.im_name);
			}
		}else if (v ==mImageViewRedButton){
			// Red button: before start it shows a not-started dialog; once started, joined users
			// get the packet request with no progress dialog, others are asked to join first.
			if (mMatchDetail != null) {
				if (mMatchDetail.is_start){
					if (mMatchDetail.is_join.equals("1")) {
						pushEventNoProgress(BFMEventCode.HTTP_ReceiveMatchRedPacket, mActivityId);
					}else {
						showYesNoDialog(R.string.activity_join_btn, R.string.activity_unjoin_msg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								if (paramInt == DialogInterface.BUTTON_POSITIVE){
									readDrafts();
								}
							}
						});
					}
				}else {
					new LevelUpDialog(this).setString(getString(R.string.activity_unstart_msg)).show();
				}
			}
		}
	}
	
	/**
	 * Appended after the match HTML, adding 83px of empty space at the end of the page.
	 */
	private String addDiv() {
		return "<div style=\"height:83px;\"></div>";
	}
	
	
	/**
	 * Posted to /user/collect through the runner; type "3" goes with the match id as data_id.
	 */
	private void addFav() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "3");
		params.put("data_id", mActivityId);
		pushEvent(BFMEventCode.HTTP_AddFav, params);
	}
	
	private void updateUI(MatchDetail lm) {
		// The progress dialog is closed by XWebViewClient.onPageFinished once the HTML has loaded.
		showXProgressDialog();
		mWebView.loadDataWithBaseURL(null, lm.content+addDiv(), "text/html",
	    		"utf-8", null);
		
		// The red button is only ever made visible here, so it stays shown across later reloads.
		if (lm.has_red && !lm.is_end.equals("1")){
			mImageViewRedButton.setVisibility(View.VISIBLE);
		}
		
		// Not started: apply disabled, grey, countdown to start_time, parsed as seconds. Started
		// and ended: end text, prize label if any. Started and running: countdown to endtime,
		// label chosen by is_join.
		if (lm.is_start) {
			if (lm.is_end.equals("1")) {
				mBtnCooperation.setClickable(false);
				mTextViewTime.setText(R.string.activity_btn_end);
				if (lm.has_prize) {
					mBtnApply.setText(R.string.match_btn_end_prize);
				}else {
					mBtnApply.setText(R.string.match_btn_end);
					mBtnApply.setBackgroundResource(R.drawable.gen_btn_lil_d);
				}
			}else {
				mTextViewTime.setText(getString(R.string.activity_countdown, BUtils.getFormatDateFromSeconds(lm.endtime)));
				String status = lm.is_join;
				// An is_join value other than "0" or "1" leaves the button label unchanged.
				if (status.equals("0")) {
					mBtnApply.setText(R.string.activity_btn_apply);
				}else if(status.equals("1")) {
					mBtnApply.setText(R.string.match_btn_rank_view);
				}
			}
		}else {
			mBtnApply.setClickable(false);
			mTextViewTime.setText(getString(R.string.activity_countdown_start, BUtils.getFormatDateFromSeconds(Long.parseLong(lm.start_time))));
			mBtnApply.setBackgroundResource(R.drawable.gen_btn_grey);
		}
	}
	
	protected class XWebViewClient extends WebViewClient {  
        /**
         * Keeps every link navigation inside this WebView instead of handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            mWebView.loadUrl(url);  
            return true;  
        }  
           
        public void onPageFinished(WebView view, String url) {  
            super.onPageFinished(view, url);
            // Runs for each finished page, including pages reached through links.
            dismissXProgressDialog();
        }  
	}
	
	/**
	 * The draft query runs on a background thread and the menu is shown from onPostExecute on the
	 * UI thread; any saved draft adds the draft option.
	 */
	protected void readDrafts() {
	    new AsyncTask<Void, Void, List<Draft>>() {
	        @Override
	        protected List<Draft> doInBackground(Void... args) {
	            return XDB.getInstance().readAll(Draft.class, true);
	        }
	        @Override
	        protected void onPostExecute(List<Draft> result) {
	            if (!result.isEmpty()) {
	                showActionSheet(true);
	            } else {
	                showActionSheet(false);
	            }
	        }
	    }.execute();
	}
	
	/**
	 * Menu ids 0, 1 and 2 are what the click listener switches on: video entry, photo entry and
	 * drafts.
	 */
	protected void showActionSheet(boolean hasDraft) {
		ArrayList<Menu> listMenu = new ArrayList<Menu>();
		listMenu.add(new Menu(0, R.string.competition_video));
		listMenu.add(new Menu(1, R.string.competition_pic));
		
		if (hasDraft){
			listMenu.add(new Menu(2, R.string.competition_draft));
		}
		
		MenuDialog d = new MenuDialog(getDialogContext());
		d.replaceAll(listMenu);
		d.setOnMenuClickListener(new OnMenuClickListener() {
			@Override
			public void onMenuClicked(Dialog dialog, Menu menu) {
				int index = menu.getId();
				if (index == 0){
					SystemUtils.launchIDAndNameActivity(XSMatchDetailActivity.this, JoinActivity.class, mActivityId, mMatchDetail.title);
				}else if (1 == index) {
					SystemUtils.launchIDAndNameActivity(XSMatchDetailActivity.this, JoinPhotoActivity.class, mActivityId, mMatchDetail.title);
				}else if (2 == index) {
					SystemUtils.launchIDActivity(XSMatchDetailActivity.this, DraftActivity.class, mActivityId);
				}
			}
		});
		d.show();
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
		
	}

	/**
	 * Uses the same index mapping as the menu in showActionSheet: 0 video entry, 1 photo entry, 2
	 * drafts.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (index == 0){
			SystemUtils.launchIDAndNameActivity(this, JoinActivity.class, mActivityId, mMatchDetail.title);
		}else if (1 == index) {
			SystemUtils.launchIDAndNameActivity(this, JoinPhotoActivity.class, mActivityId, mMatchDetail.title);
		}else if (2 == index) {
			SystemUtils.launchIDActivity(this, DraftActivity.class, mActivityId);
		}
	}
}
