/*
 * Collects a new delivery address and saves it through the title bar's right-hand save button. The
 * name, phone, code and address come from edit fields, and the city line is filled from an area
 * picker dialog. Saving only sends a request to "/address/add" when all five values are non-empty
 * after trimming; otherwise a toast asks for the missing input. A successful response shows a
 * confirmation toast and closes the screen, while a failed one leaves the form open so it can be
 * sent again.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.view.area.TXAreaDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleRunner;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AddNewAddressActivity extends XBaseActivity implements
		TXAreaDialog.OnAreaChooseEndListener {

	@ViewInject(id = R.id.address_add_new_et_name)
	EditText mEtName;
	@ViewInject(id = R.id.address_add_new_et_phone)
	EditText mEtPhone;
	@ViewInject(id = R.id.address_add_new_et_code)
	EditText mEtCode;
	@ViewInject(id = R.id.address_add_new_tv_city, click = "onClick")
	TextView mTvCity;
	@ViewInject(id = R.id.address_add_new_et_addr)
	EditText mEtAddr;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_address_add;
		ba.mActivityLayoutId = R.layout.activity_add_new_address;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the injected fields are looked up in the layout chosen in
		// onInitAttribute.
		FinalActivity.initInjectedView(this);
		addTextButtonInTitleRight(R.string.btn_save);

		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddNewAddress,
				new SimpleRunner("/address/add"));

		registerEditTextForClickOutSideHideIMM(mEtName);
		registerEditTextForClickOutSideHideIMM(mEtPhone);
		registerEditTextForClickOutSideHideIMM(mEtCode);
		registerEditTextForClickOutSideHideIMM(mEtAddr);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Values are trimmed first, so a field holding only spaces counts as empty.
		String name = mEtName.getText().toString().trim();
		String phone = mEtPhone.getText().toString().trim();
		String code = mEtCode.getText().toString().trim();
		String city = mTvCity.getText().toString().trim();
		String address = mEtAddr.getText().toString().trim();
		// Each address added here is sent with the default flag set to "1".
		String is_default = "1";

		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)
				&& !TextUtils.isEmpty(code) && !TextUtils.isEmpty(city)
				&& !TextUtils.isEmpty(address)) {
			HashMap<String, String> httpParam = new HashMap<String, String>();
			httpParam.put("name", name);
			httpParam.put("phone", phone);
			httpParam.put("code", code);
			httpParam.put("city", city);
			httpParam.put("address", address);
			httpParam.put("is_default", is_default);
			pushEvent(BFMEventCode.HTTP_AddNewAddress, httpParam);
		} else {
			mToastManager.show(R.string.mall_gift_address_add_new_toast);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful result for this request finishes the screen; failures and other event
		// codes leave it open.
		if (event.getEventCode() == BFMEventCode.HTTP_AddNewAddress
				&& event.isSuccess()) {
			mToastManager.show(R.string.mall_gift_address_add_new_toast2);
			finish();
		}
	}

	public void onClick(View v) {
		// Compares against the city view's own id, the only view given this handler.
		if (v.getId() == mTvCity.getId()) {
			TXAreaDialog dialog = new TXAreaDialog(this);
			dialog.setTitle("选择所在地");
			dialog.setPositiveButton(getString(R.string.btn_sure));
			dialog.setNegativeButton(getString(R.string.btn_cancel));
			dialog.setOnAreaChooseEndListener(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	@Override
	public void onAreaChooseEnd(String province, String city, String district) {
		String area = null;
		// When province and city match, the city is left out: province "A", city "A", district "X"
		// gives "A/X", while city "B" gives "A/B/X". A null part is written as "null", and two
		// null names count as equal.
		if (TextUtils.equals(province, city)) {
			area = new StringBuilder(String.valueOf(province)).append("/").append(district)
					.toString();
		} else {
			area = new StringBuilder(String.valueOf(province)).append("/").append(city)
					.append("/").append(district).toString();
		}
		mTvCity.setText(area);
	}
}
