/*
 * Shows the latest competition. Each resume fetches the match in the background, and a successful
 * event end stores the result and refreshes the screen. The match's HTML is loaded into the
 * WebView only on the first update, behind a progress dialog that the WebView client dismisses
 * when the page finishes. Later updates change only the countdown text and the apply button.
 * Tapping apply opens the join screen for the match's id when the user has not joined yet.
 */
package com.garbenor.bfm.ui.competition;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/***
 * 最新首页
 */
public class CompetitionNewActivity extends XBaseActivity implements OnClickListener{

	/**
	 * Server flags arrive as strings, and the end flag and the join flag share the values "1" and
	 * "0" under separate names.
	 */
	public static final String STATUS_END = "1";
	public static final String STATUS_UNEND = "0";
	public static final String STATUS_JOINED = "1";
	public static final String STATUS_UNJOIN = "0";
	
	@ViewInject(id = R.id.wv)
	WebView mWebView;
	@ViewInject(id = R.id.tv_time)
	TextView mTextTime;
	@ViewInject(id = R.id.btn_apply,click = "onClick")
	Button mBtnApply;
	
	private LatestMatch mLatestMatch;
	/**
	 * Guards the one-time HTML load, so later resumes do not reload the page.
	 */
	private boolean isFirst = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields, so it must come before initView, which uses mWebView.
		FinalActivity.initInjectedView(this);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetLatestActivity,
				new GetLatestActivityRunner());
		initView();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi",
			"NewApi" })
	private void initView() {
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new XWebViewClient());
		mWebView.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
		mWebView.getSettings().setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// 透明背景，使用软件图层绘制
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		pushEventNoProgress(BFMEventCode.HTTP_GetLatestActivity);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply:
			// Only an unjoined match with a non-empty id opens JoinActivity, and a tap before any
			// data has loaded does nothing.
			if(mLatestMatch != null && !TextUtils.isEmpty(mLatestMatch.activity_id)
					&& mLatestMatch.is_join.equals(STATUS_UNJOIN))
			SystemUtils.launchIDActivity(this, JoinActivity.class, mLatestMatch.activity_id);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Being static, the runner keeps no reference to the activity. The parsed LatestMatch travels
	 * back as an event return parameter that onEventRunEnd picks up.
	 */
	private static class GetLatestActivityRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, "/activity/index", null);
			event.addReturnParam(new LatestMatch(jo));
			event.setSuccess(true);
		}
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GetLatestActivity && event.isSuccess()){
			mLatestMatch =  event.findReturnParam(LatestMatch.class);
			updateUI(mLatestMatch);
		}
	}

	private void updateUI(LatestMatch lm) {
		if(isFirst){
			showXProgressDialog();
			mWebView.loadDataWithBaseURL(null, lm.content,"text/html", "utf-8", null);
			isFirst = false;
		}
		if(lm.is_end.equals(STATUS_END)){
			mTextTime.setText(R.string.activity_btn_end);
			mBtnApply.setVisibility(View.GONE);
		}else{
			// endtime is passed as seconds to BUtils, which formats it into the countdown string.
			mTextTime.setText(getString(R.string.activity_countdown,BUtils.getFormatDateFromSeconds(lm.endtime)));
			mBtnApply.setVisibility(View.VISIBLE);
			String status = lm.is_join;
			// Any other join status leaves the button text unchanged.
			if(status.equals(STATUS_UNJOIN)){
				mBtnApply.setText(R.string.activity_btn_apply);
			}else if(status.equals(STATUS_JOINED)){
				mBtnApply.setText(R.string.activity_btn_joined);
			}
		}
	}
	
	public class XWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView.
			mWebView.loadUrl(url);// 在当前webview打开链接
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissXProgressDialog();
		}
	}
	

}
