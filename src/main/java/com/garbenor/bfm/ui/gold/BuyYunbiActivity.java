/*
 * Lists the packages of the in-app currency that can be bought in a pull-to-refresh list and runs
 * a purchase through one of two payment SDKs. Tapping a package stores it in mValAndPrice and
 * opens an action sheet. The chosen button pushes an HTTP event whose runner creates an order on
 * the server. onEventRunEnd then passes the returned order code to the Alipay SDK, or the returned
 * transaction number to UnionPay. SDK calls on worker threads report back to the UI thread through
 * mHandler, and UnionPay's result comes back in onActivityResult. Two AsyncTasks chain a WeChat
 * access-token request into a prepay-id request and a pay request.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.GoldTitleAdapter;
import com.garbenor.bfm.ui.gold.adapter.YunbiAdapter;
import com.garbenor.bfm.ui.gold.model.PayResult;
import com.garbenor.bfm.ui.gold.model.ValAndPrice;
import com.garbenor.bfm.ui.gold.model.YunbiIndex;
import com.garbenor.bfm.utils.PayUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Implements ActionSheetListener so that button clicks on the sheet opened by showActionSheet come
 * back to onOtherButtonClick.
 */
public class BuyYunbiActivity extends PullToRefreshActivity implements ActionSheet.ActionSheetListener{
    private GoldTitleAdapter mBuyTitleAdapter;
    private YunbiAdapter mYunbiAdapter;
   
    /**
     * The package last tapped, still null until the first tap; its id is sent by
     * onOtherButtonClick and its price is read by payByAlipay and GetPrepayIdTask, so it must be
     * set before any payment step runs.
     */
    private ValAndPrice mValAndPrice;
	/**
	 * WeChat API handle created and registered in onCreate; GetPrepayIdTask uses it to send the
	 * final pay request.
	 */
	private IWXAPI mIWXAPI;
	
    /**
     * Message codes for mHandler, each paired with one msg.obj type: a Boolean for the account
     * check, the raw result String for an Alipay payment, and the transaction number String for
     * UnionPay.
     */
    final static public int MSG_WHAT_ALIPAY_CHECK = 1; 
    final static public int MSG_WHAT_ALIPAY_PAY = 2; 
    final static public int MSG_WHAT_UP_PAY = 3; 
    /**
     * True only when the launching intent carries "from" equal to "VIPCenterActivity"; a
     * successful payment then closes this screen.
     */
    private  boolean mIsFromVipCenter = false;
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {           
            switch (msg.what)
            {
            case MSG_WHAT_ALIPAY_CHECK:
            {
                // msg.obj is the boxed Boolean from checkAccountIfExist; the value is only logged.
                Log.i("alipy exist", String.valueOf(((Boolean) msg.obj).booleanValue()));                
            }
                break;
            case MSG_WHAT_ALIPAY_PAY:
            {
                // PayResult parses the raw string returned by PayTask.pay, and only its
                // resultStatus decides the outcome.
                PayResult payResult = new PayResult((String) msg.obj);

                String resultStatus = payResult.resultStatus;

                if (TextUtils.equals(resultStatus, "9000")) // 订单支付成功码
                {
                    mToastManager.show(R.string.chongzhi_success);
                    // On success the package list is reloaded with the same event a pull-down
                    // pushes, so the screen shows the new data.
                    pushEventRefresh(BFMEventCode.HTTP_GoldBuy);
                    
                    if(mIsFromVipCenter){//如果来源是VIP中心ACTIVITY,则刷新后关闭页面
                    	finish();
                    }
                    
                }
                else
                {
                    if (TextUtils.equals(resultStatus, "8000"))
                    {

                    }
                }
            }
                break;
            case MSG_WHAT_UP_PAY:
            {
               String tn = (String) msg.obj;
               // Opens the UnionPay payment activity with the server's transaction number; its
               // outcome arrives in onActivityResult.
               UPPayAssistEx.startPayByJAR(BuyYunbiActivity.this, PayActivity.class, null, null, tn, "00");
            }
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getBundle();
        // Registers the runners that pushEvent reaches by event code; these must be registered
        // before onPullDownToRefresh or onOtherButtonClick can push their codes.
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldBuy, new YunbiIndexRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldBuyYunbi, new BuyYunbiRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GetUnionPayTN, new GetUnionPayTNRunner());
        
        
        setTheme(R.style.ActionSheetStyleIOS7);
        // The same app id string is used both to create the handle and to register the app with
        // it.
        mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		mIWXAPI.registerApp("YOUR_WX_APP_ID");
    }

	private void getBundle() {
		// An empty or missing extra leaves mIsFromVipCenter false; only the exact string sets it.
		String from  = getIntent().getStringExtra("from");
		if(!TextUtils.isEmpty(from)&&from.equals("VIPCenterActivity")){
			mIsFromVipCenter = true;
		}
	}
	@Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mAddBackButton = true;
        baseAttribute.mTitleTextStringId = R.string.gold_buy_title;
        baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
    }
    
    @Override
    public ListAdapter onCreateAdapter() {
        SectionAdapter sectionAdapter = new SectionAdapter();
        // Adds a header section followed by the package list; the adapters are assigned inline so
        // that onRefreshEventEnd can later fill mYunbiAdapter.
        sectionAdapter.addSection(mBuyTitleAdapter = new GoldTitleAdapter(this).setName(R.string.gold_buy_label_money));
        sectionAdapter.addSection(mYunbiAdapter = new YunbiAdapter(this));
        
        return sectionAdapter;
    }
    
    @Override
    public void onPullDownToRefresh() {
        // HTTP_GoldBuy is handled by YunbiIndexRunner, which posts to /money/buy.
        pushEventRefresh(BFMEventCode.HTTP_GoldBuy);
    }
    
    @Override
    public void onRefreshEventEnd(Event evt) {
        super.onRefreshEventEnd(evt);
        if(evt.getEventCode() == BFMEventCode.HTTP_GoldBuy){
            if(evt.isSuccess()){
                // The YunbiIndex comes from YunbiIndexRunner; an empty y_money is set to "0", and
                // pricesetlist replaces the list contents.
                YunbiIndex yi = evt.findReturnParam(YunbiIndex.class);
                
                yi.y_money = TextUtils.isEmpty(yi.y_money)?"0":yi.y_money;
                mYunbiAdapter.replaceAll(yi.pricesetlist);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, Object item, View view) {
        super.onItemClick(parent, item, view);
        // Only package rows open the sheet; a tap on the header row, whose item is not a
        // ValAndPrice, does nothing.
        if(item instanceof ValAndPrice){
        	ValAndPrice yb = (ValAndPrice) item;
			if(yb!=null ){
				mValAndPrice = yb;
				showActionSheet();
			}
        }
    }
    
    private void showActionSheet() {
        // The button order sets the indexes in onOtherButtonClick: 0 is the title row
        // (hasTitle(true)), 1 is Alipay, 2 is UnionPay and 3 is WeChat.
        final ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
               .setCancelButtonTitle(R.string.cancel)
               .setOtherButtonTitles(getString(R.string.pay_as_title), getString(R.string.pay_as_alipay),
            		   getString(R.string.pay_as_unionpay),getString(R.string.pay_as_wechat))
               .setCancelableOnTouchOutside(true).setListener(this).show();
        actionSheet.hasTitle(true);
   }
    
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
       
    }
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
    	// Index 1 orders through /money/buymoney and index 2 asks /money/bank for a transaction
    	// number, both for the tapped package with quantity "1". Index 3 only shows a toast, and
    	// the title row at index 0 does nothing.
    	if(index == 1){
    		pushEvent(BFMEventCode.HTTP_GoldBuyYunbi, mValAndPrice.id,"1");
    	}else if(index == 2){
    		pushEvent(BFMEventCode.HTTP_GetUnionPayTN, mValAndPrice.id,"1");
    	}else if(index == 3){
    		mToastManager.show(R.string.open_comming);
    	}
    }
    
    public void checkAccountIfExist(){
        // PayTask.checkAccountIfExist blocks, so it runs on a new thread, and its answer is posted
        // back as MSG_WHAT_ALIPAY_CHECK.
        Runnable checkRunnable = new Runnable() {

            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(BuyYunbiActivity.this);
                // 调用查询接口，获取查询结果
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
    
    public void payByAlipay(String orderId){
        // The same string resource is passed as both subject and body; price comes from
        // mValAndPrice and the order id from the server's BuyInfo.
        String orderInfo = PayUtils.getAlipayOrderInfo(getString(R.string.pay_alipay_order_name), 
        		getString(R.string.pay_alipay_order_name), mValAndPrice.price, orderId);
        String sign = PayUtils.alipaySign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // If encoding fails the unencoded sign is kept and the payment still proceeds.
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PayUtils.getAlipaySignType();
         
        // PayTask.pay blocks until the user finishes in the SDK, so it runs on a worker thread and
        // hands the result string to mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyYunbiActivity.this);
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
    protected void payByUnionPay(String tn){
    	// Posting through mHandler makes startPayByJAR run on the handler's UI thread, even if
    	// this method is called from elsewhere.
    	Message msg = mHandler.obtainMessage();
        msg.obj = tn;
        msg.what = MSG_WHAT_UP_PAY;
        mHandler.sendMessage(msg);
    }
    
    @Override
    public void onEventRunEnd(Event evt) {
    	super.onEventRunEnd(evt);
        // A successful order event sends BuyInfo.order_code to Alipay, and a successful
        // transaction-number event sends the tn to UnionPay; a failed event of either kind starts
        // no payment here.
        if(evt.getEventCode() == BFMEventCode.HTTP_GoldBuyYunbi){
            if (evt.isSuccess()) {
                BuyInfo yb = (BuyInfo)evt.getReturnParamAtIndex(0);
                payByAlipay(yb.order_code);
            }
        }else if(evt.getEventCode() == BFMEventCode.HTTP_GetUnionPayTN){
        	if(evt.isSuccess()){
        		String tn = (String) evt.getReturnParamAtIndex(0);
        		payByUnionPay(tn);
        	}
        }
    }
    
    @Override
     protected  void onActivityResult(int requestCode, int resultCode, Intent data) { 
         super.onActivityResult(requestCode, resultCode, data);       
         // The UnionPay result is read from the "pay_result" extra, compared without regard to
         // case. On "success" a toast shows and the screen may close, and on "fail" a toast shows.
         // "cancel" and any other value do nothing.
         if (data == null) {    
             return;    
        }    
        String str = data.getExtras().getString("pay_result");
        if(!TextUtils.isEmpty(str)){
	        if(str.equalsIgnoreCase("success")){
	            mToastManager.show(R.string.pay_success);
	            //如果来源页面为VIP
	            if(mIsFromVipCenter){
	            	finish();
	            }
	        }else if(str.equalsIgnoreCase("fail")){
	            mToastManager.show(R.string.pay_fail);
	        }else if(str.equalsIgnoreCase("cancel")){ 
	        }
        }
    }  
    
    
    /**
     * Order response mapped field by field by JsonParseUtils.parse; only order_code is read in
     * this class.
     */
    protected static class BuyInfo
    {
        public String user_id;
        public String order_code;
        public String price;
        
        public BuyInfo(JSONObject jo){
            JsonParseUtils.parse(jo, this);
        }
    }
    
	private static class BuyYunbiRunner extends XHttpRunner{
        @Override
        public void onEventRun(Event evt) throws Exception {
            // Param 0 is the package id sent as store_id and param 1 the quantity; if doPost or
            // parsing throws, setSuccess is never reached.
            String store_id = (String)evt.getParamAtIndex(0);
            String number = (String)evt.getParamAtIndex(1);
            RequestParams params = new RequestParams();
			params.add("store_id", store_id);
			params.add("number", number);
			JSONObject jo = doPost(evt, "/money/buymoney", params);
			evt.addReturnParam(new BuyInfo(jo));
			evt.setSuccess(true);
        }
		
    }
    
    private static class GetUnionPayTNRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event evt) throws Exception {
			String store_id = (String)evt.getParamAtIndex(0);
			String number = (String)evt.getParamAtIndex(1);
			RequestParams params = new RequestParams();
			params.add("store_id", store_id);
			params.add("number", number);
			JSONObject jo = doPost(evt, "/money/bank", params);
			// getString throws when "tn" is absent, so the event is then not marked successful.
			String tn = jo.getString("tn");
			evt.addReturnParam(tn);
			evt.setSuccess(true);
		}
    	
    }
	
	/**
	 * Second step of the WeChat flow, started by GetAccessTokenTask with the token it fetched; a
	 * progress dialog stays up while it runs.
	 */
	private class GetPrepayIdTask extends AsyncTask<Void, Void, PayUtils.GetPrepayIdResult> {

		private String accessToken;
		
		public GetPrepayIdTask(String accessToken) {
			this.accessToken = accessToken;
		}
		
		@Override
		protected void onPreExecute() {
			showXProgressDialog();
		}
		
		@Override
		protected void onPostExecute(PayUtils.GetPrepayIdResult result) {
			dismissXProgressDialog();
			
			// Only ERR_OK sends the pay request, with a package built from the order name and the
			// tapped package's price; any other code shows the failure toast.
			if (result.localRetCode == PayUtils.LocalRetCode.ERR_OK) 
			{
				PayUtils.sendPayReq(BuyYunbiActivity.this.mIWXAPI, result, PayUtils.genPackage(XApplication.getApplication().getString(R.string.pay_alipay_order_name), mValAndPrice.price));
			} 
			else 
			{
				mToastManager.show(R.string.pay_wx_toast_fail);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected PayUtils.GetPrepayIdResult doInBackground(Void... params) {
			String url = String.format("https://api.weixin.qq.com/pay/genprepay?access_token=%s", accessToken);
			
			String entity = PayUtils.genProductArgs(XApplication.getApplication().getString(R.string.pay_alipay_order_name), mValAndPrice.price);
			
			PayUtils.GetPrepayIdResult result = new PayUtils.GetPrepayIdResult();
			
			// A null or empty reply is marked ERR_HTTP; otherwise parseFrom fills the result,
			// including its localRetCode.
			byte[] buf = PayUtils.httpPost(url, entity);
			if (buf != null && buf.length != 0) {
				String content = new String(buf);
				result.parseFrom(content);
			} else {
				result.localRetCode = PayUtils.LocalRetCode.ERR_HTTP;
			}
			
			return result;
		}
	}
	
	/**
	 * First step of the WeChat flow: it fetches an access token and, on ERR_OK, starts
	 * GetPrepayIdTask with it.
	 */
	private class GetAccessTokenTask extends AsyncTask<Void, Void, PayUtils.GetAccessTokenResult> 
	{
		@Override
		protected void onPreExecute() {
			showXProgressDialog();
		}
		
		@Override
		protected void onPostExecute(PayUtils.GetAccessTokenResult result) {			
			dismissXProgressDialog();
			if (result.localRetCode == PayUtils.LocalRetCode.ERR_OK) 
			{
				GetPrepayIdTask getPrepayId = new GetPrepayIdTask(result.accessToken);
				getPrepayId.execute();
			} 
			else 
			{
				mToastManager.show(R.string.pay_wx_toast_fail);
			}	
		}

		@Override
		protected PayUtils.GetAccessTokenResult doInBackground(Void... params) {
			// App id and secret are formatted into the token request URL.
			String url = String.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s", "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
			
			PayUtils.GetAccessTokenResult result = new PayUtils.GetAccessTokenResult();
			
			byte[] buf = PayUtils.httpGet(url);
			if (buf != null && buf.length != 0) {
				String content = new String(buf);
				result.parseFrom(content);
			} else {
				result.localRetCode = PayUtils.LocalRetCode.ERR_HTTP;
			}
			
			return result;
		}
	}
	
	
	
    /**
     * Posts to /money/buy without parameters and returns a YunbiIndex, which onRefreshEventEnd
     * uses to fill the list.
     */
    private static class YunbiIndexRunner extends XHttpRunner{
        @Override
        public void onEventRun(Event evt) throws Exception {
            JSONObject jo = doPost(evt, "/money/buy", null);
            evt.addReturnParam(new YunbiIndex(jo));
            evt.setSuccess(true);
        }
		
    }
   
}
