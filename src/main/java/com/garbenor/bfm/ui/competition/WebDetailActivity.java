/*
 * Shows an advertisement's HTML in a WebView with a back button, using the ad's name as the title.
 * The Advertisment arrives as the serializable intent extra "ad" and must be read before initView,
 * because the view setup loads its content immediately. Links inside the page open in the same
 * WebView.
 */
package com.garbenor.bfm.ui.competition;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WebDetailActivity extends XBaseActivity{
	
	@ViewInject(id = R.id.wv)
	WebView mWebView;
	
	private Advertisment mAdvertisment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		// The extras bundle must hold an Advertisment under "ad" for this cast and the later
		// content load.
		mAdvertisment =(Advertisment) getIntent().getExtras().getSerializable("ad");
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
		
		// The HTML is loaded with no base URL, so the ad content is rendered straight from the
		// string.
		mWebView.loadDataWithBaseURL(null, mAdvertisment.content,"text/html", "utf-8", null);
		mTextViewTitle.setText(mAdvertisment.name);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}

	public class XWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps tapped links inside this WebView.
			mWebView.loadUrl(url);// 在当前webview打开链接
			return true;
		}
	}
}
