/*
 * Shows a wish's goods in a single-section list with pull-to-refresh switched off; the section
 * adapter holds the piece and blessing-message fields. Commit checks that a piece count is
 * entered, then an action sheet offers Alipay or UnionPay. The choice pushes an event carrying the
 * id, count, message and endpoint URL. CrowdfundingRunner posts them and returns the server JSON,
 * which onEventRunEnd passes to PayPlugin, and doAfterPay closes the screen once payment
 * completes.
 */
package com.garbenor.bfm.ui.wish;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.PayPlugin;
import com.garbenor.bfm.ui.wish.adapter.WishGoodsDetailAdapter;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心愿商品详情页：填写件数与祝福语后选择支付方式
 */
public class WishGoodsDetailActivity extends PullToRefreshActivity implements View.OnClickListener,ActionSheet.ActionSheetListener,PayPlugin.PayCompleteCallback{
	
	private WishDetail mWishDetail;
	private WishGoodsDetailAdapter mWishGoodsDetailAdapter;
	private PayPlugin mPayPlugin;
	private ActionSheet mActionSheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getBundle();
		initView();
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_CollectAlipay, new CrowdfundingRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_CollectUnionPay, new CrowdfundingRunner());
		
		// These fields live in the adapter, so the adapter must already exist when onCreate
		// reaches this line.
		registerEditTextForClickOutSideHideIMM(mWishGoodsDetailAdapter.mEditTextBlessMsg);
		registerEditTextForClickOutSideHideIMM(mWishGoodsDetailAdapter.mEditTextPiece);
	}

	public static void startActivity(Activity act,WishDetail wish){
		Bundle bundle = new Bundle();
		bundle.putSerializable("wish", wish);
		SystemUtils.launchActivity(act, WishGoodsDetailActivity.class,bundle);
	}
	
	private void getBundle(){
		mWishDetail = (WishDetail) getIntent().getSerializableExtra("wish");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.wish_goods_detail_title;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	private void initView(){
		disableRefresh();
		setTheme(R.style.ActionSheetStyleIOS7);
		// Kept in mPayPlugin so the event callbacks can start payments; this activity is passed as
		// its callback.
		registerPlugin(mPayPlugin = new PayPlugin(this));
		// mWishGoodsDetailAdapter is assigned only in onCreateAdapter, so that method must have
		// run before initView.
		mWishGoodsDetailAdapter.updateUi(mWishDetail);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// The adapter is kept in a field because onClick and onOtherButtonClick read its edit
		// texts.
		sa.addSection(mWishGoodsDetailAdapter = new WishGoodsDetailAdapter(this, this));
		return sa;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			if(TextUtils.isEmpty(mWishGoodsDetailAdapter.mEditTextPiece.getText().toString())){
				mToastManager.show(R.string.wish_goods_detail_check_piece);
			}else{
				showActionSheet();
			}
			break;

		default:
			break;
		}
	}
	
	private void showActionSheet() {
		mActionSheet = ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.pay_as_title),
						getString(R.string.pay_as_alipay),
						getString(R.string.pay_as_unionpay))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		mActionSheet.hasTitle(true);
	}
	
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The map is built for every index but pushed only for the two payment choices. Its "url"
		// entry tells the shared runner which endpoint to post to.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", mWishDetail.getId());
		param.put("num",mWishGoodsDetailAdapter.mEditTextPiece.getText().toString());
		param.put("msg", mWishGoodsDetailAdapter.mEditTextBlessMsg.getText().toString().trim());
		
		// Index 0 is the pay_as_title entry and has no case here; Alipay and UnionPay arrive as 1
		// and 2.
		switch (index) {
		case 1:
			param.put("url", "/wish/collectalipay");
			pushEvent(BFMEventCode.HTTP_CollectAlipay, param);
			break;
		case 2:
			param.put("url", "/wish/collectyl");
			pushEvent(BFMEventCode.HTTP_CollectUnionPay, param);
			break;

		case 3:
			if(mActionSheet!=null){
				mActionSheet.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (BFMEventCode.HTTP_CollectAlipay == event.getEventCode()) {
			if (event.isSuccess()) {
				// On success the runner placed the response JSON at return index 0; its
				// order_code, price and notify_url feed the Alipay payment.
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				String order_code = null;
				String price = null;
				String notify_url = null;
				try {
					order_code = jo.getString("order_code");
					price = jo.getString("price");
					notify_url = jo.getString("notify_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPayPlugin.payByAlipay(
						getString(R.string.wish_goods_detail_alipay_title),
						getString(R.string.wish_goods_detail_alipay_content),
						price, order_code, notify_url);
			}
		} else if (BFMEventCode.HTTP_CollectUnionPay == event.getEventCode()) {
			if (event.isSuccess()) {
				// UnionPay needs only the "tn" value from the response.
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				String tn = null;
				try {
					tn = jo.getString("tn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPayPlugin.payByUnionPay(tn);
			}
		}
	}
	
	@Override
	public void doAfterPay() {
		// Called by PayPlugin when payment completes.
		finish();
	}

	/**
	 * Serves both payment events. The endpoint comes from the map's "url", and id, num and msg
	 * become the POST parameters.
	 */
	private static class CrowdfundingRunner extends XHttpRunner {

		@SuppressWarnings("unchecked")
		@Override
		public void onEventRun(Event event) throws Exception {
			HashMap<String, String> map = (HashMap<String, String>) event.getParamAtIndex(0);
			String id = map.get("id");
			String num = map.get("num");
			String msg = map.get("msg");
			
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("num", num);
			params.put("msg", msg);
			JSONObject jo = doPost(event, map.get("url"), params);
			// The JSON is returned only when "ok" is true; otherwise the event is not marked
			// successful, and onEventRunEnd starts no payment.
			boolean success = jo.getBoolean("ok");
			if (success) {
				event.setSuccess(true);
				event.addReturnParam(jo);
			}
		}

	}

}
