/*
 * Shows the details of a yearly match: on creation it registers a runner for the year-activity
 * event and fires that event, and the runner posts to "/activity/yeardetail" and returns a
 * LatestMatch. onEventRunEnd stores the result and passes it to updateUI, which sets the title,
 * loads the HTML content into the WebView and shows either an ended label or a countdown with an
 * apply button. A progress dialog opened before the HTML load is closed by XWebViewClient when the
 * page finishes. The apply button opens MatchDetailActivity only when a match is loaded and the
 * user has not joined.
 */
package com.garbenor.bfm.ui.competition;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class YearMatchDetailActivity extends XBaseActivity implements View.OnClickListener {
	
	/**
	 * Both status pairs share the strings "1" and "0", so is_join and is_end must be compared
	 * against the constants that belong to them.
	 */
	public static final String STATUS_JOINED = "1";
	public static final String STATUS_UNJOIN = "0";
	public static final String STATUS_UNEND = "0";
	public static final String STATUS_END = "1";
	
	@ViewInject(id = R.id.tv_time)
	TextView mTextTime;
	@ViewInject(id = R.id.wv)
	WebView mWebView;
	@ViewInject(id = R.id.btn_apply,click="onClick")
	Button mBtnApply;
	private LatestMatch mLatestMatch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before initView, because initView uses mWebView.
		FinalActivity.initInjectedView(this);
		
		// The runner is registered under the same code that pushEvent fires two lines below, so it
		// must come first.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetYearActivity, new GetActivityDetailRunner());
		
		initView();
		pushEvent(BFMEventCode.HTTP_GetYearActivity);
	}
	
	/**
	 * A zero background color makes the WebView transparent, and software layering draws it
	 * without hardware acceleration.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	private void initView(){
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格
		mWebView.setWebViewClient(new XWebViewClient());
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(0);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_matchdetail;
		baseAttribute.mAddBackButton = true;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.HTTP_GetYearActivity) {
			if (event.isSuccess()) {
				// mLatestMatch keeps the last result, because onClick reads activity_id and
				// is_join from it later.
				mLatestMatch = event.findReturnParam(LatestMatch.class);
				updateUI(mLatestMatch);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_apply:
			// Before the first successful load mLatestMatch is null, so a click does nothing.
			if (mLatestMatch != null && !TextUtils.isEmpty(mLatestMatch.activity_id)) {
				if (mLatestMatch.is_join.equals(STATUS_UNJOIN)) {
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, mLatestMatch.activity_id);
				}
			}
			break;
		}
	}
	
	private void updateUI(LatestMatch match){
		mTextViewTitle.setText(match.title);
		// The dialog opened here stays up until XWebViewClient.onPageFinished closes it.
		showXProgressDialog();
		mWebView.loadDataWithBaseURL(null, match.content, "text/html", "utf-8", null);
		// An ended match hides the button. Otherwise the button label follows is_join, and any
		// value other than "0" or "1" leaves the label as it was.
		if (match.is_end.equals(STATUS_END)) {
			mTextTime.setText(R.string.activity_btn_end);
			mBtnApply.setVisibility(View.GONE);
		}else {
			mTextTime.setText(getString(R.string.activity_countdown_year,BUtils.getFormatDateFromSeconds(match.endtime)));
			mBtnApply.setVisibility(View.VISIBLE);
			String isJoin = match.is_join;
			if (isJoin.equals(STATUS_UNJOIN)) {
				mBtnApply.setText(R.string.activity_btn_apply_new);
			}else if (isJoin.equals(STATUS_JOINED)) {
				mBtnApply.setText(R.string.activity_btn_joined);
			}
		}
	}
	
	/**
	 * The class is static, so it holds no reference to the activity. setSuccess(true) runs only if
	 * doPost and the LatestMatch constructor return without throwing.
	 */
	private static class GetActivityDetailRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject joResult = doPost(event, "/activity/yeardetail", null);
			LatestMatch match = new LatestMatch(joResult);
			event.addReturnParam(match);
			event.setSuccess(true);
		}
		
	}
	
	public class XWebViewClient extends WebViewClient {
		/**
		 * The link is loaded in this same WebView and true is returned, so the page does not leave
		 * the app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissXProgressDialog();
		}
	}

}
