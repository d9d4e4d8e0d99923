/*
 * Form dialog that collects a name, a contact and an address. OK trims the three fields, runs
 * checkInput on the name and the address, then runs BUtils.checkPhoneNumber on the contact. Only
 * when both pass is the listener called and the dialog closed; otherwise the dialog stays open.
 * Cancel closes it without calling the listener.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.ToastManager;

public class WishReviveDialog extends Dialog implements View.OnClickListener{

	protected EditText mEditTextName;
	protected EditText mEditTextContact;
	protected EditText mEditTextCity;
	protected TextView mButtonOk,mButtonCancel;
	private Context mContext;
	/**
	 * Called without a null check, so the listener passed to the constructor must not be null.
	 */
	private ReviveInfoCompleteListener mCompleteListener;
	public WishReviveDialog(Context context,ReviveInfoCompleteListener listener) {
		super(context,R.style.dialog);
		mContext = context;
		mCompleteListener = listener;
		setContentView(R.layout.dialog_wish_revive);
		initView();
	}
	
	private void initView() {
		mEditTextName = (EditText) findViewById(R.id.et_name);
		mEditTextContact = (EditText) findViewById(R.id.et_contact);
		mEditTextCity = (EditText) findViewById(R.id.et_addr);
		mButtonOk = (TextView) findViewById(R.id.btnOK);
		mButtonCancel = (TextView) findViewById(R.id.btnCancel);
		mButtonOk.setText(R.string.ok);
		mButtonCancel.setText(R.string.cancel);
		mButtonOk.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			String name = mEditTextName.getText().toString().trim();
			String contact = mEditTextContact.getText().toString().trim();
			String addr = mEditTextCity.getText().toString().trim();
			if (checkInput(name, contact, addr)) {
				// A rejected contact leaves the dialog open, and this class shows no toast for it.
				if (BUtils.checkPhoneNumber(contact)) {
					mCompleteListener.complete(name, contact, addr);
					dismiss();
				}
			}
			break;
		case R.id.btnCancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the name first, then the address, and shows a toast only for the first empty one; the
	 * contact is left to checkPhoneNumber.
	 */
	private boolean checkInput(String name, String contact, String addr) {
		boolean flag = false;

		if (TextUtils.isEmpty(name)) {
			ToastManager.getInstance(mContext).show(
					R.string.cooperation_apply_toast_name);
		} else if (TextUtils.isEmpty(addr)) {
			ToastManager.getInstance(mContext).show(
					R.string.cooperation_apply_toast_addr);
		} else {
			flag = true;
		}
		
		return flag;
	}
	
	public interface ReviveInfoCompleteListener{
		/**
		 * Receives the trimmed values in the order name, contact, address.
		 */
		void complete(String name,String contract,String addr);
	}

}
