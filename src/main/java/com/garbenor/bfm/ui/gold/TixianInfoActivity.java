/*
 * Shows a withdrawal request for confirmation and submits it. PayInfo arrives in the "pay" extra
 * from TixianActivity and fills the text views. The button posts it through the HTTP_GoldCash
 * runner to /money/extract. On success it shows a toast, pushes LOCAL_TixianFinish so the entry
 * screen finishes, opens the record list and finishes; on failure it shows the event's fail
 * message.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.PayInfo;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class TixianInfoActivity extends XBaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.tv_name)
	TextView mTextViewName;
	@ViewInject(id = R.id.tv_num)
	TextView mTextViewNum;
	@ViewInject(id = R.id.tv_account)
	TextView mTextViewAccount;
	@ViewInject(id = R.id.tv_bank_addr)
	TextView mTextViewBankAddr;
	@ViewInject(id = R.id.btn_tixian,click = "onClick")
	Button mBtnTixian;
	
	private PayInfo mPayInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		// The activity has to be launched with extras holding a PayInfo under "pay".
		mPayInfo = (PayInfo)getIntent().getExtras().getSerializable("pay");
		// The runner is registered here so it exists before the button can push HTTP_GoldCash.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldCash, new TixianRunner());
		updateUI(mPayInfo);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.gold_tixian_btn_info;
		baseAttribute.mActivityLayoutId = R.layout.activity_tixianinfo;
	}
	
	protected void updateUI(PayInfo payInfo){
		// Name, account and amount read the mPayInfo field while the bank line reads the
		// parameter; onCreate passes the same object to both.
		mTextViewName.setText(getString(R.string.gold_tixian_info_name, mPayInfo.name));
		mTextViewAccount.setText(getString(R.string.gold_tixian_info_account, mPayInfo.pay_type_name,mPayInfo.pay_account));
		mTextViewNum.setText(getString(R.string.gold_tixian_info_num, mPayInfo.price));
		
		// The bank line is filled and shown only for a non-empty bank_where; otherwise it keeps
		// its layout visibility.
		if (!TextUtils.isEmpty(payInfo.bank_where)) {
			mTextViewBankAddr.setText(getString(R.string.gold_tixian_info_bank_addr,payInfo.bank_where));
			mTextViewBankAddr.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_tixian) {
			// The PayInfo rides as an event param; TixianRunner gets it back with findParam.
			pushEvent(BFMEventCode.HTTP_GoldCash,mPayInfo);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.HTTP_GoldCash) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.gold_tixian_toast_success);
				// The finish event goes out first so TixianActivity closes, then the record list
				// opens in place of this screen.
				pushEvent(BFMEventCode.LOCAL_TixianFinish);
				SystemUtils.launchActivity(this, TixianRecordActivity.class);
				finish();
			}else {
				mToastManager.show(event.getFailMessage());
			}
		}
	}

	private static class TixianRunner extends XHttpRunner {
		
		@Override
		public void onEventRun(Event event) throws Exception {
			PayInfo payInfo = event.findParam(PayInfo.class);
			RequestParams params = new RequestParams();
			params.add("pay_type", payInfo.pay_type);
			params.add("pay_account", payInfo.pay_account);
			// bank_where is empty for the first pay method, since TixianActivity clears that
			// field.
			params.add("bank_where",payInfo.bank_where);
			params.add("name", payInfo.name);
			params.add("price", payInfo.price);
			
			JSONObject info = doPost(event, "/money/extract", params);
			event.addReturnParam(new PayInfo(info));
			
			event.setSuccess(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out animation runs after the back press has finished the activity.
		BUtils.slidingOut(this);
	}

}
