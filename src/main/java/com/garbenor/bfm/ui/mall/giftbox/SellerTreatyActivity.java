/*
 * Shows the seller terms page in a WebView. A progress dialog opens when loading starts and closes
 * once the page reports full progress.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;

public class SellerTreatyActivity extends XBaseActivity{
	
	private WebView mWV;
	private static final String mURL = "http://test.example/bfmapi/page/seller";
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_box_seller_clause;
		ba.mActivityLayoutId = R.layout.activity_seller_treaty;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWV = (WebView) findViewById(R.id.seller_treaty_wv);
		
		loadWebView();
	}

	//加载卖家条款网页
	private void loadWebView(){
		// The load starts before the clients below are attached; the dialog shown next is only
		// dismissed by the chrome client.
		mWV.loadUrl(mURL);
		this.showXProgressDialog();
		mWV.setWebViewClient(new WebViewClient(){
			// Every followed link is loaded into this same WebView, so navigation stays inside it.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
			}
		});
		mWV.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only a report of 100 closes the dialog; lower progress values leave it on
				// screen.
				if(newProgress == 100){
					SellerTreatyActivity.this.dismissXProgressDialog();
				}
			};
		});
	}
	
}
