/*
 * Collects a consignee's name, phone and address for an exchange and submits them with the store
 * id and number passed in the launching intent. Pressing the title's submit button validates the
 * fields, then pushes an HTTP_GoldExchange event. The registered ExchangeRunner posts the form,
 * and onEventRunEnd either opens the exchange record list and closes this screen or shows the
 * failure message.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class FillConsigneeActivity extends XBaseActivity {
	@ViewInject(id = R.id.et_name)
	EditText mEditTextName;
	@ViewInject(id = R.id.et_phone)
	EditText mEditTextPhone;
	@ViewInject(id = R.id.et_address)
	EditText mEditTextAddress;
	
	private String mStoreId;
	private String mNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		addTextButtonInTitleRight(R.string.btn_submit);
		// The runner must be registered before any submit can push HTTP_GoldExchange, which is why
		// it is done here in onCreate.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldExchange, new ExchangeRunner());
		
		initView();
	}
	
	private void initView(){
		mStoreId = getIntent().getStringExtra("id");
		// The "name" extra is kept as the exchange number and sent as the number field.
		mNumber = getIntent().getStringExtra("name");
		
		registerEditTextForClickOutSideHideIMM(mEditTextName);
		registerEditTextForClickOutSideHideIMM(mEditTextPhone);
		registerEditTextForClickOutSideHideIMM(mEditTextAddress);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.gold_fill_title;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String name = mEditTextName.getText().toString().trim();
		String phone = mEditTextPhone.getText().toString().trim();
		String address = mEditTextAddress.getText().toString().trim();
		if(checkInfo(name, phone, address)){
			// The parameter order here must match the indexes ExchangeRunner reads: store id,
			// number, name, phone, address.
			pushEvent(BFMEventCode.HTTP_GoldExchange, mStoreId, mNumber, name, phone, address);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GoldExchange){
			if(event.isSuccess()){
				mToastManager.show(R.string.gold_fill_success_toast);
				SystemUtils.launchActivity(this, ExchangeRecordActivity.class);
				BUtils.slidingIn(this);
				finish();
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	/**
	 * Checks the fields in the order name, phone, address and stops at the first failure, so this
	 * method shows at most one message. It returns true only when the name and address are
	 * non-empty and BUtils.checkPhoneNumber accepts the phone.
	 */
	private boolean checkInfo(String name,String phone,String address){
		boolean result = false;
		if(TextUtils.isEmpty(name)){
			mToastManager.show(R.string.gold_fill_name_toast);
		}else if(BUtils.checkPhoneNumber(phone)){
		
			if(TextUtils.isEmpty(address)){
				mToastManager.show(R.string.gold_fill_address_toast);
			}else{
				result = true;
			}	
		}
		return result;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling to play the slide-out transition.
		BUtils.slidingOut(this);
	}
	
	private static class ExchangeRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
		    String store_id = (String)event.getParamAtIndex(0);
		    String number = (String)event.getParamAtIndex(1);
		    String name = (String)event.getParamAtIndex(2);
		    String phone = (String)event.getParamAtIndex(3);
		    String address = (String)event.getParamAtIndex(4);
		    
			RequestParams params = new RequestParams();
			params.add("store_id", store_id);
			params.add("number", number);
			params.add("name", name);
			params.add("phone", phone);
			params.add("address", address);
			JSONObject result = doPost(event, "/money/exchange", params);
			// getString throws when record_id is missing, so success is set only after the id has
			// been read and added as the return value.
			event.addReturnParam(result.getString("record_id"));
			event.setSuccess(true);
		}
	}

}
