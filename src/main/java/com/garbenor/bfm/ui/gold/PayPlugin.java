/*
 * Gives a host activity three payment paths. An Alipay payment builds and signs an order string,
 * runs the blocking PayTask on a new thread and hands the result back through mHandler, so toasts
 * and the completion callback run on the handler's thread. UnionPay takes a transaction number and
 * starts the payment activity, whose outcome comes back in onActivityResult. For WeChat, an API
 * object is registered in onPostCreate, and GetAccessTokenTask, on success, starts
 * GetPrepayIdTask, which sends the pay request; a successful Alipay or UnionPay result calls
 * PayCompleteCallback.doAfterPay when a callback was given.
 */
package com.garbenor.bfm.ui.gold;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.PayResult;
import com.garbenor.bfm.utils.PayUtils;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayPlugin extends ActivityPlugin<XBaseActivity> {
    
    /**
     * Message codes sent to mHandler, which dispatches on them in handleMessage.
     */
    public static final int MSG_WHAT_ALIPAY_CHECK = 1;
    
    public static final int MSG_WHAT_ALIPAY_PAY = 2;
    
    public static final int MSG_WHAT_UP_PAY = 3;
    
    private IWXAPI mIWXAPI;
    
    /**
     * Null when the no-argument constructor is used; every call site checks it first.
     */
    private PayCompleteCallback mCallback;
    
    /**
     * Price used by GetPrepayIdTask for both the product arguments and the package.
     */
    private String mPrice;
    
    /**
     * A non-static inner Handler, so it can reach mActivity and mCallback; it is bound to the
     * looper of the thread that constructs the plugin, and messages sent from worker threads are
     * handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_ALIPAY_CHECK:
                    // The account check result is only logged.
                    Log.i("alipy exist", String.valueOf((Boolean)msg.obj));
                    break;
                
                case MSG_WHAT_ALIPAY_PAY:
                    PayResult payResult = new PayResult((String)msg.obj);
                    String resultStatus = payResult.resultStatus;
                    
                    // Status is compared as text: "9000" shows success and calls the callback,
                    // "8000" shows nothing, and any other value, null included, shows the failure
                    // toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastManager.getInstance(mActivity).show(R.string.pay_success);
                        if (mCallback != null) {
                            mCallback.doAfterPay();
                        }
                    } else if (!TextUtils.equals(resultStatus, "8000")) {
                        ToastManager.getInstance(mActivity).show(R.string.pay_fail);
                    }
                    break;
                    
                case MSG_WHAT_UP_PAY:
                    // Arrives through the handler, so payByUnionPay may be called from any thread
                    // while the launch runs on the handler's thread.
                    String tn = (String)msg.obj;
                    UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null, tn, "00");
                    break;
                
                default:
                    break;
            }
        };
    };
    
    public PayPlugin() {
        
    }
    
    public PayPlugin(PayCompleteCallback callback) {
        super();
        mCallback = callback;
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Until this runs mIWXAPI is null, and GetPrepayIdTask needs it to send the request.
        mIWXAPI = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
        mIWXAPI.registerApp("YOUR_WX_APP_ID");
    }
    
    public void checkAccountIfExist() {
        Runnable checkRunnable = new Runnable() {
            
            @Override
            public void run() {
                // PayTask calls block, so they run on a separate thread and report back by
                // Message.
                PayTask payTask = new PayTask(mActivity);
                boolean isExist = payTask.checkAccountIfExist();
                
                Message msg = new Message();
                msg.what = MSG_WHAT_ALIPAY_CHECK;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };
        
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }
    
    public void payByAlipay(String title, String content, String price, String orderId,String callback_url) {
        
        String orderInfo = PayUtils.getAlipayOrderInfo(title, content, price, orderId,callback_url);
        // The signature is URL-encoded as UTF-8 before use; UTF-8 is always supported, so the
        // catch is not reached in practice.
        String sign = PayUtils.alipaySign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // The result has the form orderInfo&sign="encoded signature"& followed by the sign type
        // text.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" +
                PayUtils.getAlipaySignType();
        
        Runnable payRunnable = new Runnable() {
            
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                String result = alipay.pay(payInfo);
                
                Message msg = new Message();
                msg.what = MSG_WHAT_ALIPAY_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    public void payByUnionPay(String tn) {
        // obtainMessage takes a Message from the shared pool instead of allocating one.
        Message msg = mHandler.obtainMessage();
        msg.obj = tn;
        msg.what = MSG_WHAT_UP_PAY;
        mHandler.sendMessage(msg);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // other screens' results (a photo taken on the same screen) carry no pay result
        if (data == null || data.getExtras() == null) {
            return;
        }
        /* 
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消 
         */
        String str = data.getExtras().getString("pay_result");
        // The result is compared ignoring case; a missing or empty value, "cancel" and any other
        // text show nothing.
        if (!TextUtils.isEmpty(str)) {
            if (str.equalsIgnoreCase("success")) {
                ToastManager.getInstance(mActivity).show(R.string.pay_success);
                if (mCallback != null) {
                    mCallback.doAfterPay();
                }
            } else if (str.equalsIgnoreCase("fail")) {
                ToastManager.getInstance(mActivity).show(R.string.pay_fail);
            } else if (str.equalsIgnoreCase("cancel")) {
                
            }
        }
    }
    
    /**
     * A progress dialog covers the request from onPreExecute to onPostExecute.
     */
    private class GetAccessTokenTask extends AsyncTask<Void, Void, PayUtils.GetAccessTokenResult> {
        
        @Override
        protected void onPreExecute() {
            mActivity.showXProgressDialog();
        }
        
        @Override
        protected void onPostExecute(PayUtils.GetAccessTokenResult result) {
            mActivity.dismissXProgressDialog();
            // Only ERR_OK goes on to the prepay step, with the token just fetched; any other code
            // shows the WeChat failure toast.
            if (result.localRetCode == PayUtils.LocalRetCode.ERR_OK) {
                GetPrepayIdTask getPrepayId = new GetPrepayIdTask(result.accessToken);
                getPrepayId.execute();
            } else {
                ToastManager.getInstance(mActivity).show(R.string.pay_wx_toast_fail);
            }
        }
        
        @Override
        protected PayUtils.GetAccessTokenResult doInBackground(Void... params) {
            
            final String url = String.format(
                    "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s",
                    "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
            
            byte[] buf = PayUtils.httpGet(url);
            // A null or empty body yields ERR_HTTP without parsing; otherwise parseFrom fills in
            // the code and token.
            if (buf == null || buf.length == 0) {
                PayUtils.GetAccessTokenResult result = new PayUtils.GetAccessTokenResult();
                result.localRetCode = PayUtils.LocalRetCode.ERR_HTTP;
                return result;
            }
            // Decoded with the platform default charset.
            String content = new String(buf);
            PayUtils.GetAccessTokenResult result = new PayUtils.GetAccessTokenResult();
            result.parseFrom(content);
            return result;
        }
    }
    
    private class GetPrepayIdTask extends AsyncTask<Void, Void, PayUtils.GetPrepayIdResult> {
        
        private String accessToken;
        
        public GetPrepayIdTask(String accessToken) {
            this.accessToken = accessToken;
        }
        
        @Override
        protected void onPreExecute() {
            mActivity.showXProgressDialog();
        }
        
        @Override
        protected void onPostExecute(PayUtils.GetPrepayIdResult result) {
            mActivity.dismissXProgressDialog();
            // The pay request combines the prepay result with a package built from the order name
            // and mPrice.
            if (result.localRetCode == PayUtils.LocalRetCode.ERR_OK) {
                PayUtils.sendPayReq(
                        mIWXAPI,
                        result,
                        PayUtils.genPackage(XApplication.getApplication().getString(R.string.pay_alipay_order_name),
                                mPrice));
            } else {
                ToastManager.getInstance(mActivity).show(R.string.pay_wx_toast_fail);
            }
        }
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        
        @Override
        protected PayUtils.GetPrepayIdResult doInBackground(Void... params) {
            
            final String url = String.format(
                    "https://api.weixin.qq.com/pay/genprepay?access_token=%s",
                    accessToken);
                            
            String entity = PayUtils.genProductArgs(
                    XApplication.getApplication().getString(R.string.pay_alipay_order_name),
                    mPrice);
            
            PayUtils.GetPrepayIdResult result = new PayUtils.GetPrepayIdResult();
            
            byte[] buf = PayUtils.httpPost(url, entity);
            // Same handling as the token step: an empty body gives ERR_HTTP, anything else is
            // parsed.
            if (buf == null || buf.length == 0) {
                result.localRetCode = PayUtils.LocalRetCode.ERR_HTTP;
            } else {
                String content = new String(buf);
                result.parseFrom(content);
            }
            
            return result;
        }
    }
    
    /**
     * Implemented by the host and called on mHandler's thread for Alipay, or from onActivityResult
     * for UnionPay, after a successful payment.
     */
    public interface PayCompleteCallback {
        public void doAfterPay();
    }
    
}
