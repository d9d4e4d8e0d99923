/*
 * One-row list section that renders a goods item's HTML content in a WebView, which is set up once
 * in the constructor. updateUi loads the HTML string into it. destory releases the WebView when
 * the owner is done with it.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GiftDetailWebAdapter extends HideableAdapter{
	
	private Context mContext;

	@ViewInject(id=R.id.webView)
	WebView mWebView;
	
	private View mConvertView;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public GiftDetailWebAdapter(Context context){
		mContext = context;
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_mall_gift_web);
		FinalActivity.initInjectedView(this, mConvertView);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		// A wide viewport together with overview mode makes the page fit its width to the view, so
		// HTML wider than the screen is zoomed out to fit.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Color 0 is fully transparent, so the row background shows behind the page.
		mWebView.setBackgroundColor(0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	public void updateUi(MallGoodsDetail mallGoodsDetail) {
		// The HTML is loaded as a string from the content field rather than fetched. With a null
		// base URL, relative references in it have no base to resolve against.
		mWebView.loadDataWithBaseURL(null, mallGoodsDetail.content, "text/html", "utf-8", null);
	}
	
	public void destory(){
		// The null check lets destory be called even when the field was never bound.
		if(mWebView != null){
			mWebView.destroy();
		}
	}
}
