/*
 * Titled screen around a ProgressWebView that loads the "url" extra with JavaScript and DOM
 * storage on. The title comes from the "title" extra. When that extra is empty, it comes from each
 * page's title instead, kept in mWebTitles so back navigation can restore the previous one.
 * XWebViewClient keeps http links in the view and hands other schemes to outside apps, and
 * XWebChromeClient shows fullscreen video in mFrameLayoutFull. Subclasses can replace the client
 * via onCreateWebViewClient and react to page loads via onViewInited.
 */
package com.garbenor.bfm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ProgressWebView;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends XBaseActivity {

	protected ProgressWebView mWebView;

	protected FrameLayout mFrameLayoutFull;// 全屏时视频加载view
	protected String mUrl;
	protected String mTitle;
	
	protected List<String> mWebTitles = new ArrayList<String>();
		
	protected boolean mSliding = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without the extra, mSliding stays true; launchSliding relies on this, since it never
		// sets the extra.
		if (getIntent().hasExtra("sliding")) {
			mSliding = getIntent().getBooleanExtra("sliding",true);
		}
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.detail;
		ba.mActivityLayoutId = R.layout.activity_webview;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi", "NewApi" })
	private void initView() {
		mWebView = (ProgressWebView) findViewById(R.id.wv);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(onCreateWebViewClient());
		mWebView.setWebChromeClient(new XWebChromeClient());
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 启用Web Storage
		mWebView.getSettings().setDomStorageEnabled(true);
		// The check keeps setDisplayZoomControls, an API 11 method, off older releases.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mWebView.getSettings().setDisplayZoomControls(false);
		}
		
		mTitle = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(mTitle)) {
			mTextViewTitle.setText(mTitle);
		}

		mUrl = getIntent().getStringExtra("url");
		mWebView.loadUrl(mUrl);
		mFrameLayoutFull = (FrameLayout) findViewById(R.id.fl_video_full);
	}
	
	/**
	 * Empty hook called from XWebViewClient.onPageFinished after every finished page load;
	 * subclasses override it.
	 */
	protected void onViewInited(){
		
	}
	
	public static void launchSliding(Activity activity,String url,String title){
		Intent intent = new Intent(activity, WebViewActivity.class);
    	intent.putExtra("url", url);
    	intent.putExtra("title", title);
    	activity.startActivity(intent);
    	BUtils.slidingIn(activity);
	}
	
	public static void launch(Activity activity,String url,String title){
		Intent intent = new Intent(activity, WebViewActivity.class);
    	intent.putExtra("url", url);
    	intent.putExtra("title", title);
    	intent.putExtra("sliding", false);
    	activity.startActivity(intent);
	}
	
	public static void launchSliding(Activity activity,String url){
		launchSliding(activity, url, null);
	}
	
	public static void launch(Activity activity,String url){
		launch(activity, url, null);
	}

	protected class XWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handle;
			// Any URL starting with "http", which includes https, is loaded in this same WebView
			// rather than left to the default handling.
			if (url.startsWith("http") || url.startsWith("https")) {
				mWebView.loadUrl(url);
				handle = true;
			} else {
				// tel: links open the dialer, and any other scheme goes to whatever app handles
				// ACTION_VIEW; nothing happens when no app does. Returning true in every case
				// keeps the WebView from loading the URL itself.
				if(url.startsWith("tel:")){
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				}else{
					Intent in = new Intent(Intent.ACTION_VIEW,
	                        Uri.parse(url));
					try {
						startActivity(in);
					} catch (ActivityNotFoundException e) {
						// No installed app handles this scheme.
					}
				}
				handle = true;
			}
			return handle;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onViewInited();
		}
	}

	protected class XWebChromeClient extends ProgressWebView.WebChromeClient {

		private View myView = null;
		private WebChromeClient.CustomViewCallback myCallBack = null;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Page titles are used only when no title came in the intent. An empty page title is
			// recorded as the generic detail string, so every title callback pushes exactly one
			// entry.
			if (TextUtils.isEmpty(mTitle)) {
				if (!TextUtils.isEmpty(title)) {
					mTextViewTitle.setText(title);
					mWebTitles.add(title);
				}else {
					mTextViewTitle.setText(getString(R.string.detail));
					mWebTitles.add(getString(R.string.detail));
				}
			}
			
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			return BitmapFactory.decodeResource(WebViewActivity.this
					.getResources(), R.drawable.video_default_pic);
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// A second show request while a view is already up hides the current one instead of
			// stacking another.
			if (myView != null) {
				onHideCustomView();
				return;
			}
			myView = view;
			myCallBack = callback;
			mFrameLayoutFull.addView(myView);
			mFrameLayoutFull.setVisibility(View.VISIBLE);
			mFrameLayoutFull.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onHideCustomView();
				}
			});
		}

		@Override
		public void onHideCustomView() {
			mFrameLayoutFull.removeView(myView);
			mFrameLayoutFull.setVisibility(View.GONE);
			myCallBack.onCustomViewHidden();
			myView = null;
			myCallBack = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Going back pops the current page's title and shows the new top; with [A, B], the title
		// becomes A. The activity closes only when history is exhausted, with the slide-out
		// animation if mSliding is set.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			if (!mWebTitles.isEmpty()) {
				mWebTitles.remove(mWebTitles.size()-1);
				if (!mWebTitles.isEmpty()) {
					mTextViewTitle.setText(mWebTitles.get(mWebTitles.size()-1));
				}
			}
		} else {
			super.onBackPressed();
			if(this.mSliding){
				BUtils.slidingOut(this);
			}
		}
	}
	
	/**
	 * Subclasses override this to supply their own XWebViewClient subclass; initView installs
	 * whatever it returns.
	 */
	protected XWebViewClient onCreateWebViewClient(){
		return new XWebViewClient();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}
}
