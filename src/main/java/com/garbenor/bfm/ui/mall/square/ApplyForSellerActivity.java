/*
 * First step of the seller application. Six text fields are read when the title's right button is
 * pressed, checked in order, and passed as a SellerInfo to ApplyForSellerIDCardActivity. The
 * checks run emptiness first, then the phone, then the ID number, and only the first failure is
 * toasted. The activity also listens for LOCAL_ApplyForSellerSuccess and finishes when it arrives.
 */
package com.garbenor.bfm.ui.mall.square;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

/**
 * 申请成为卖家，第一步：基本信息。The filled-in SellerInfo goes to ApplyForSellerIDCardActivity.
 */
public class ApplyForSellerActivity extends XBaseActivity {

	private EditText mEditTextName;
	private EditText mEditTextPhone;
	private EditText mEditTextCity;
	private EditText mEditTextAddress;
	private EditText mEditTextClasses;
	private EditText mEditTextIdCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This right title button is the "next" action, handled in onTitleRightButtonClicked.
		addTextButtonInTitleRight(R.string.apply_for_seller_next);
		mEditTextName = (EditText) findViewById(R.id.et_apply_for_seller_name);
		mEditTextPhone = (EditText) findViewById(R.id.et_apply_for_seller_phone_num);
		mEditTextCity = (EditText) findViewById(R.id.et_apply_for_seller_addr);
		mEditTextAddress = (EditText) findViewById(R.id.et_apply_for_seller_contact_addr);
		mEditTextClasses = (EditText) findViewById(R.id.et_apply_for_seller_operate_category);
		mEditTextIdCard = (EditText) findViewById(R.id.et_apply_for_seller_id_num);
		registerEditTextForClickOutSideHideIMM(mEditTextName);
		registerEditTextForClickOutSideHideIMM(mEditTextPhone);
		registerEditTextForClickOutSideHideIMM(mEditTextCity);
		registerEditTextForClickOutSideHideIMM(mEditTextAddress);
		registerEditTextForClickOutSideHideIMM(mEditTextClasses);
		registerEditTextForClickOutSideHideIMM(mEditTextIdCard);
		// the second step closes this one too when the application went through
		addAndManageEventListener(BFMEventCode.LOCAL_ApplyForSellerSuccess);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.apply_for_seller_basic_info;
		ba.mActivityLayoutId = R.layout.appgmi_apply_for_seller;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Every value is trimmed first, so a field holding only spaces counts as empty.
		String name = mEditTextName.getText().toString().trim();
		String phone = mEditTextPhone.getText().toString().trim();
		String city = mEditTextCity.getText().toString().trim();
		String address = mEditTextAddress.getText().toString().trim();
		String classes = mEditTextClasses.getText().toString().trim();
		String idCard = mEditTextIdCard.getText().toString().trim();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(city)
				|| TextUtils.isEmpty(address) || TextUtils.isEmpty(classes) || TextUtils.isEmpty(idCard)) {
			mToastManager.show(R.string.apply_for_seller_toast);
			return;
		}
		// A phone must be 11 digits starting with 1: "13800000000" passes, while "23800000000" and
		// the 10-digit "1380000000" fail.
		if (!phone.startsWith("1") || phone.length() != 11 || !SystemUtils.isNum(phone)) {
			mToastManager.show(R.string.reg_toast_phone_illegal);
			return;
		}
		if (!isIdCardNumber(idCard)) {
			mToastManager.show(R.string.apply_for_seller_id_wrong_toast);
			return;
		}
		Bundle bundle = new Bundle();
		// The next activity gets the six values only through the "SellerInfo" key.
		bundle.putSerializable("SellerInfo", new SellerInfo(name, phone, city, address, classes, idCard));
		SystemUtils.launchActivity(this, ApplyForSellerIDCardActivity.class, bundle);
	}

	/**
	 * 身份证号：18 digits (the last may be X) or the old 15 digits.
	 */
	public static boolean isIdCardNumber(String id) {
		// For example, 17 digits followed by "x" or "X" passes, and so do exactly 15 digits.
		// Sixteen digits fail, as do 18 characters with a letter anywhere but the end. A null id
		// returns false.
		return id != null && (id.matches("\\d{17}[\\dXx]") || id.matches("\\d{15}"));
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only this event closes the screen; every event still goes to the base class first.
		if (event.getEventCode() == BFMEventCode.LOCAL_ApplyForSellerSuccess) {
			finish();
		}
	}
}
