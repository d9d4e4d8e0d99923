/*
 * Shows an ad or web page and, on its first view, may run a reward flow: coin flakes followed by
 * the red packet screen when the money extra is positive, or a one-time dialog otherwise. Links
 * starting with bfmpay: trigger HTTP_WebPay. Its runner posts the amount and returns an order code
 * and notify URL, and onEventRunEnd then signs an Alipay order and pays on a background thread.
 * The title button opens a share sheet. Pages launched with an "ad_id" extra get an extended sheet
 * with favourite, friend and friend-circle sharing. launch builds the intent whose extras
 * onViewInited reads.
 */
package com.garbenor.bfm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.media.UMImage;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.gold.RedpacketsActivity;
import com.garbenor.bfm.ui.rank.AdvertisementClick;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.bfm.ui.rank.BFMShareMessageActivityPlugin;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.utils.PayUtils;
import com.garbenor.bfm.view.FlakeView;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.common.SoundPlayManager;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class XWebViewActivity extends WebViewActivity {
	/**
	 * Makes sure the extras are read and the reward flow starts only once, even if onViewInited
	 * runs again.
	 */
	private boolean mIsFirstAlert = true;
	private boolean mIsGet;
	private String mMoney;
	private String mAdvertisementId;
	private String mAdName;
	private String mAdPic;
	private String mAdDesc;
    private FlakeView mFlakeView;
    private
    boolean mIsMoney;
    private String mAdUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.share);
		// Both runners are registered here. pushEvent then reaches them by event code, and results
		// arrive in onEventRunEnd.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_WebPay, new WebPayRunner("/money/pagerecharge"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddFav, new SimpleRunner("/user/collect"));
		addAndManageEventListener(BFMEventCode.HTTP_WebPay);
		registerPlugin(new BFMShareMessageActivityPlugin());
	}

	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Pages opened through launch carry "ad_id" and get the extended share sheet.
		if(getIntent().hasExtra("ad_id")){
			showShareDialog();
		}else{
		    new ShareActionSheet(this, createShareInfoUrl()).show();
		}
	}

	
	@Override
	protected void onViewInited() {
		if (mIsFirstAlert) {
			mIsFirstAlert = false;
			// mIsGet is the negation of "is_first": a false or missing "is_first" means the reward
			// was already collected.
			mIsGet = !getIntent().getBooleanExtra("is_first", false);
			mMoney = getIntent().getStringExtra("money");
			mAdvertisementId = getIntent().getStringExtra("ad_id");
			mAdName = getIntent().getStringExtra("ad_name");
			mAdPic = getIntent().getStringExtra("ad_pic");
			mAdDesc = getIntent().getStringExtra("ad_desc");
			mAdUrl = getIntent().getStringExtra("url");
			mIsMoney = getIntent().getBooleanExtra("is_money", false);
			if(mIsMoney){
				if (mIsGet) {
					// The dialog is posted rather than shown inline, so it appears after the
					// current message has finished.
					mWebView.postDelayed(mRunnableGeted, 0);
				} else {
				    // For example, money "5" plays the flakes. An empty string, "0" or a
				    // non-numeric value shows the no-reward dialog. SystemUtils.isNum is checked
				    // before Integer.valueOf parses the string.
				    if(!TextUtils.isEmpty(mMoney) && SystemUtils.isNum(mMoney) && Integer.valueOf(mMoney) > 0)
				        showFlakes();
				    else
				        mWebView.postDelayed(mRunnableNoRes, 0);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy(){
	    super.onDestroy();
	    if(mFlakeView != null){
	        mFlakeView.removeCallbacks(mRunnable);
	    }
	    // Pending runnables are removed so none of them fires after the activity is destroyed.
	    mWebView.removeCallbacks(mRunnableGeted);
	    mWebView.removeCallbacks(mRunnableNoRes);
	}
	
	public static void launch(Activity activity, Advertisment ad, boolean isFirst, boolean isMoney, String money, 
			String adName, String adPic, String adDesc) {
		Intent intent = new Intent(activity, XWebViewActivity.class);
		// ad.link goes in as "url", which onViewInited also keeps as mAdUrl for the red packet
		// screen and for sharing.
		intent.putExtra("url", ad.link);
		intent.putExtra("title", "");
		intent.putExtra("sliding", false);
		intent.putExtra("is_first", isFirst);
		intent.putExtra("is_money", isMoney);
		intent.putExtra("money", money);
		intent.putExtra("ad_id", ad.getId());
		intent.putExtra("ad_name", adName);
		intent.putExtra("ad_pic", adPic);
		intent.putExtra("ad_desc", adDesc);
		intent.putExtra("sharePic", ad.pic);
		activity.startActivity(intent);
	}
	
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs two seconds after showFlakes. It hides and pauses the animation, then opens the
			// red packet screen. Any failure there is only printed.
			mFlakeView.setVisibility(View.INVISIBLE);
            mFlakeView.pause();
			try {
				RedpacketsActivity.launchAdTypeActivity(XWebViewActivity.this, 
						mAdvertisementId, mAdName, mAdPic, mMoney, mAdDesc, mAdUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private Runnable mRunnableGeted = new Runnable() {
		@Override
		public void run() {
			// The dialog appears only while AdvertisementClick reports this ad as unclicked. The
			// positive button calls setClicked, so that check fails on later views.
			if (AdvertisementClick.isUnClick(mAdvertisementId)) {
				try {
					showYesNoDialog(R.string.redpacket_btn_no_tip, R.string.redpacket_btn_close, R.string.redpacket_geted, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which==DialogInterface.BUTTON_POSITIVE) {
								AdvertisementClick.setClicked(mAdvertisementId);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	};
	private Runnable mRunnableNoRes = new Runnable() {
		@Override
		public void run() {
			if (AdvertisementClick.isUnClick(mAdvertisementId)) {
				try {
					showYesNoDialog(R.string.redpacket_btn_no_tip, R.string.redpacket_btn_close, R.string.redpacket_nores, 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which==DialogInterface.BUTTON_POSITIVE) {
								AdvertisementClick.setClicked(mAdvertisementId);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@SuppressLint({ "InlinedApi", "NewApi" })
    protected void showFlakes() {
        // The flake view is created and laid over the content once, and later calls reuse it.
        if (mFlakeView == null) {
            mFlakeView = new FlakeView(this);
            addContentView(mFlakeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        SoundPlayManager.playSound(R.raw.coin);
        // Each call adds 8 more flakes, plays the coin sound and schedules mRunnable.
        mFlakeView.addFlakes(8);
        mFlakeView.setLayerType(View.LAYER_TYPE_NONE, null);
        mFlakeView.resume();
        mFlakeView.postDelayed(mRunnable, 2000);
	}
	
    protected ShareInfo createShareInfo(){
	    ShareInfo shareInfo = new ShareInfo();
	    shareInfo.setTitle(getString(R.string.app_name));
        shareInfo.setContent(getString(R.string.share_text_ad));
        shareInfo.setContentSina(getString(R.string.share_text_ad));
        shareInfo.setUmImage(new UMImage(this, R.drawable.ic_launcher));
        shareInfo.setJumpUrl(BUtils.getShareJumpUrl("9"));
        return shareInfo;
	}
    
    /**
     * Unlike createShareInfo, which uses a fixed jump URL from BUtils, this version shares the
     * current page URL.
     */
    protected ShareInfo createShareInfoUrl(){
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(getString(R.string.app_name));
        shareInfo.setContent(getString(R.string.share_text_ad_url));
        shareInfo.setContentSina(getString(R.string.share_text_ad_url));
        shareInfo.setUmImage(new UMImage(this, R.drawable.ic_launcher));
        shareInfo.setJumpUrl(addShareSuffix(mUrl));
        return shareInfo;
    }
	
	/**
	 * For example, "a/b" becomes "a/b?is_share=1" and "a/b?x=1" becomes "a/b?x=1&is_share=1". Null
	 * or empty input is returned unchanged.
	 */
	private String addShareSuffix(String originalUrl) {
		if (TextUtils.isEmpty(originalUrl)) {
			return originalUrl;
		}
		StringBuilder sb = new StringBuilder(originalUrl).append(originalUrl.contains("?") ? "&" : "?").append("is_share=1");
		return sb.toString();
	}
	
	private static class WebPayRunner extends SimpleBaseRunner {
	
		public WebPayRunner(String url) {
			super(url);
		}
	
		@Override
		public void onEventRun(Event event) throws Exception {
			// The event's String parameter is the amount. If "order_code" or "notify_url" is
			// missing from the response, JSONException is thrown before setSuccess.
			String money = event.findParam(String.class);
			RequestParams params = new RequestParams();
			params.add("money", money);
			JSONObject jo = doPost(event, mUrl, params);
			event.addReturnParam(jo.getString("order_code"));
			event.addReturnParam(jo.getString("notify_url"));
			event.setSuccess(true);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_WebPay) {
			if(event.isSuccess()) {
				// The return parameters are read in the order WebPayRunner added them: index 0 is
				// the order code and index 1 is the notify URL.
				String price = event.findParam(String.class);
				String orderId = (String) event.getReturnParamAtIndex(0);
				String notifyUrl = (String) event.getReturnParamAtIndex(1);
				payByAlipay(price, orderId, notifyUrl);
			}
		} else if(event.getEventCode() == BFMEventCode.HTTP_AddFav) {
			if(event.isSuccess()) {
				mToastManager.show(R.string.fav_successful);
			}
		}
	}
	
	public void payByAlipay(String price, String orderId, String notifyUrl) {
		String orderInfo = PayUtils.getAlipayOrderInfo(
				getString(R.string.pay_alipay_order_name_web), 
				getString(R.string.pay_alipay_order_name_web), 
				price, 
				orderId, 
				notifyUrl);
		String sign = PayUtils.alipaySign(orderInfo);
		try {
			// If UTF-8 encoding fails, the sign is used unencoded.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Builds orderInfo&sign="<encoded sign>"&<sign type>, the string handed to PayTask.pay.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PayUtils.getAlipaySignType();
		Runnable payRunnable = new Runnable() {
	
			@Override
			public void run() {
				PayTask alipay = new PayTask(XWebViewActivity.this);
				alipay.pay(payInfo);
			}
		};
		// PayTask.pay blocks until the payment ends, so it runs off the main thread, and its
		// result is not read here.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	@Override
    protected XWebViewClient onCreateWebViewClient() {
        return new BFMWebViewClient();
    }
	
	protected class BFMWebViewClient extends XWebViewClient {
	    
	    protected BFMWebViewClient() {
	        super();
	    }
	    
	    @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            
	        if(url.startsWith("bfmpay:") && url.contains("alipay")) {
	            String money = url.substring(url.lastIndexOf("/") + 1);
	            mEventManager.pushEvent(BFMEventCode.HTTP_WebPay, money);
	        } else if(url.startsWith("mqqwpa://") && 
	                BUtils.isApkInstalled(getApplicationContext(), "com.tencent.mobileqq")){
	            // The WebView steps back once before the link is handed to the external QQ app.
	            // Without QQ installed, the link falls through to the default client.
	            if(mWebView.canGoBack())
	                mWebView.goBack();
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            startActivity(intent);
	        } else
	            return super.shouldOverrideUrlLoading(view, url);
	        
	        return true;
	    }
	}
	
	private void showShareDialog(){
        ShareActionSheet asDialog = new ShareActionSheet(this,createShareInfoUrl(),1);
        asDialog.setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
			@Override
			public void onFriendcircleShare() {
				FCShareInfo fcShareInfo = new FCShareInfo();
				fcShareInfo.type = "5";
				fcShareInfo.id = mAdvertisementId;
				fcShareInfo.text = getString(R.string.share_text_ad_url);
				fcShareInfo.imgUrl = getIntent().getStringExtra("sharePic");
				fcShareInfo.extention = mAdUrl;
				FCUtils.shareToFriendCircle(XWebViewActivity.this, fcShareInfo);
			}
		})
        .setShouldShowFav(true)
        .setShouldShowFriend(true)
        .setShareItemClickListener(new ShareActionSheet.ShareItemClickListener() {
			@Override
			public void onItemClick(int itemId) {
				// The favourite item calls addFav. The friend item pushes a ShareToFriend event
				// with the ad's id, picture and URL.
				if(itemId == R.id.tv_share_fav){
					addFav();
				}else if(itemId == R.id.tv_share_friend){
					BFMShareMessageActivityPlugin.BFMShareInfo shareInfo = new BFMShareMessageActivityPlugin.BFMShareInfo();
					shareInfo.mShareId = mAdvertisementId;
					shareInfo.mShareName = getString(R.string.share_text_ad_url);
					shareInfo.mSharePic = getIntent().getStringExtra("sharePic");
					shareInfo.mShareType = "14";
					shareInfo.mShareUrl = mAdUrl;
					pushEvent(BFMEventCode.ShareToFriend, shareInfo);
				}
			}
        })
        .show();
	}
	
	private void addFav(){
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends the ad id as "data_id" to the /user/collect runner registered in onCreate, and a
		// successful result shows a toast in onEventRunEnd.
		params.put("type", "2");
		params.put("data_id", mAdvertisementId);
		pushEvent(BFMEventCode.HTTP_AddFav, params);
	}
}
