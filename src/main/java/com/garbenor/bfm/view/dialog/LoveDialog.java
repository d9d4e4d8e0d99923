/*
 * Dialog that shows the user's remaining balance and asks for a whole-number amount. Tapping OK
 * trims the input and runs checkInput, which uses parseAmount and mRemainingSum. An amount that
 * passes goes to the optional listener as the trimmed text and closes the dialog; one that fails
 * leaves the dialog open with a toast. Cancel always closes it, and a tap outside does nothing.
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

public class LoveDialog extends Dialog implements android.view.View.OnClickListener{

	protected TextView mBtnOk;
	protected TextView mBtnCancel;
	protected TextView mTextViewNumber;
	protected EditText mEditTextNumber;
	protected Context mContext;
	/**
	 * Kept as text and parsed with Integer.valueOf on every check, so it must hold a decimal
	 * integer.
	 */
	private String mRemainingSum;
	protected OnInputCompleteListener mOnInputCompleteListener;
	
	public LoveDialog(Context context,String remainingSum){
		super(context,R.style.dialog);
		mContext = context;
		this.mRemainingSum = remainingSum;
		setContentView(R.layout.xdialog_love);
		initView(remainingSum);
	}
	
	/**
	 * Returns this so the listener can be set in the same expression that builds the dialog.
	 */
	public LoveDialog setOnInputCompleteListener(OnInputCompleteListener listener){
		this.mOnInputCompleteListener = listener;
		return this;
	}
	
	private void initView(String remainingSum){
		mBtnOk = (TextView) findViewById(R.id.btnOK);
		mBtnCancel = (TextView) findViewById(R.id.btnCancel);
		mEditTextNumber = (EditText) findViewById(R.id.etNumber);
		mTextViewNumber = (TextView) findViewById(R.id.res_amount);
		mTextViewNumber.setText(mContext.getString(R.string.res_text_amount,remainingSum));
		mBtnOk.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mEditTextNumber.setOnClickListener(this);
		mBtnOk.setText(R.string.btn_sure);
		mBtnCancel.setText(R.string.btn_cancel);
		// Taps outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			String content = mEditTextNumber.getText().toString().trim();
			if(checkInput(content)){
				// With no listener set, a valid amount still closes the dialog.
				if(mOnInputCompleteListener != null)
					mOnInputCompleteListener.OnInputComplele(content);
				dismiss();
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
	 * Checks run in order: empty, then not positive, then an empty balance or an amount above it. Only the
	 * first failure shows a toast, and the result is true only when every check passes.
	 */
	private boolean checkInput(String content){
		boolean flag = false;
		if (TextUtils.isEmpty(content)) {
			ToastManager.getInstance(mContext).show(
					R.string.love_toast);
		} else if (parseAmount(content) <= 0) {
			ToastManager.getInstance(mContext).show(
					R.string.love_toast_num);
		} else if ((Integer.valueOf(mRemainingSum) == 0)
				|| (parseAmount(content) > Integer
						.valueOf(mRemainingSum))) {
			ToastManager.getInstance(mContext).show(
					R.string.toast_overage);
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Example: "25" gives 25; "-3" gives -3, which checkInput rejects as not positive; "2.5" gives
	 * 0, which is rejected too.
	 */
	private long parseAmount(String content){
		try {
			return Long.parseLong(content);
		} catch (NumberFormatException e) {
			// Too many digits to hold counts as above any balance; other text is not a valid amount.
			return content.matches("\\d+") ? Long.MAX_VALUE : 0;
		}
	}
	
	public interface OnInputCompleteListener{
		public void OnInputComplele(String content);
	}
	
}
