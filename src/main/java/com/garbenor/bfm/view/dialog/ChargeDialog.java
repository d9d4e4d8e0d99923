/*
 * Collects a serial number and a password for a charge. OK trims both and checks that neither is
 * empty. On failure it shows a toast for the first missing field and keeps the dialog open. On
 * success it calls the listener and then dismisses. Cancel only dismisses, and outside taps are
 * ignored.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.ToastManager;

public class ChargeDialog extends Dialog implements View.OnClickListener{
	
	private OnInputCompleteListener mOnInputCompleteListener;
	private Context mContext;
	private TextView mBtnPositive,mBtnNegative;
	private EditText mEditTextNumber,mEditTextPassword;

	public ChargeDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.xdialog_charge);
		
		mContext = context;
		mBtnPositive = (TextView) findViewById(R.id.btnOK);
		mBtnNegative = (TextView) findViewById(R.id.btnCancel);
		mEditTextNumber = (EditText) findViewById(R.id.etSerial);
		mEditTextPassword = (EditText) findViewById(R.id.etPassword);
		mBtnPositive.setText(R.string.ok);
		mBtnNegative.setText(R.string.cancel);
		
		mBtnPositive.setOnClickListener(this);
		mBtnNegative.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}
	
	public ChargeDialog setOnInputCompleteListener(OnInputCompleteListener l){
		mOnInputCompleteListener = l;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Compares view references directly, so only these two button instances are handled.
		if(v == mBtnPositive){
			String num = mEditTextNumber.getText().toString().trim();
			String pwd = mEditTextPassword.getText().toString().trim();
			if(checkInput(num, pwd)){
				if(mOnInputCompleteListener != null){
					// The listener runs while the dialog is still showing; dismiss follows it.
					mOnInputCompleteListener.OnInputComplete(num, pwd);
				}
				this.dismiss();
			}
		}else if(v == mBtnNegative){
			this.dismiss();
		}
	}
	
	/**
	 * The serial number is checked first, so at most one toast appears per tap.
	 */
	private boolean checkInput(String num,String pwd){
		boolean result = false;
		if(TextUtils.isEmpty(num)){
			ToastManager.getInstance(mContext).show(R.string.call_charge_serialnumber_toast);
		}else if(TextUtils.isEmpty(pwd)){
			ToastManager.getInstance(mContext).show(R.string.call_charge_password_toast);
		}else{
			result = true;
		}
		return result;
	}
	
	public interface OnInputCompleteListener{
		public void OnInputComplete(String num,String pwd);
	}
}
