/*
 * Lets the user pick a quantity of an exchange item and shows the running total price. The +/-
 * controls and direct typing both change the quantity text, and its watcher recomputes the total
 * as unit price times quantity. The confirm button set through setButton rejects an empty or "0"
 * quantity; otherwise it dismisses and hands the item and quantity to the caller. setPrice must be
 * called before the quantity can change, because the watcher parses mPrice.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.ExchangeItem;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;

public class ExDialog extends Dialog implements View.OnClickListener, TextWatcher {

	protected TextView mTextViewName;
	protected ImageView mImageViewInfo;
	protected TextView mTextViewAdd;
	protected TextView mTextViewMinus;
	protected EditText mTextViewNum;
	protected TextView mTextViewPrice;
	protected TextView mBtnOK;
	protected String mPrice;
	protected String mPriceSuffix;

	protected Context mContext;
	protected String mEmptyToast;
	protected ExchangeItem mExchangeItem;

	public ExDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.xdialog_ex);
		mContext = context;
		init();
	}

	protected void init() {
		mTextViewName = (TextView) findViewById(R.id.tv_name);
		mImageViewInfo = (ImageView) findViewById(R.id.iv_info);
		mTextViewAdd = (TextView) findViewById(R.id.tv_add);
		mTextViewMinus = (TextView) findViewById(R.id.tv_minus);
		mTextViewNum = (EditText) findViewById(R.id.tv_num);
		mTextViewPrice = (TextView) findViewById(R.id.tv_price);
		mBtnOK = (TextView) findViewById(R.id.btn_ok);
		// The quantity starts at 1; the text watcher is only added afterwards, so this initial
		// text does not trigger a price update while mPrice is still unset.
		mTextViewNum.setText("1");
		mTextViewNum.setSelection(mTextViewNum.getText().length());// 设置光标位置到文字末尾

		setCanceledOnTouchOutside(true);
		mTextViewAdd.setOnClickListener(this);
		mTextViewMinus.setOnClickListener(this);
		mTextViewNum.addTextChangedListener(this);
	}

	/**
	 * ex must not be null; its name and picture fill the header, and it is passed back to the
	 * listener on confirm.
	 */
	public ExDialog setExchangeItem(ExchangeItem ex) {
		mExchangeItem = ex;
		mTextViewName.setText(ex.name);
		XApplication.setBitmap(mImageViewInfo, ex.pic, 0);
		return this;
	}

	public ExchangeItem getExchangeItem() {
		return mExchangeItem;
	}

	public ExDialog setName(String name) {
		mTextViewName.setText(name);
		return this;
	}

	/**
	 * Shows the unit price, which is the total for the starting quantity of 1; price must be a
	 * whole-number string because the watcher multiplies it.
	 */
	public ExDialog setPrice(String price, String suffix) {
		mTextViewPrice.setText(new StringBuilder(String.valueOf(price)).append(suffix)
				.toString());
		mPrice = price;
		mPriceSuffix = suffix;
		return this;
	}

	public ExDialog setEmptyToast(String toast) {
		mEmptyToast = toast;
		return this;
	}

	public ExDialog setImage(String url) {
		XApplication.setBitmap(mImageViewInfo, url, 0);
		return this;
	}

	public ExDialog setButton(String text, final OnBtnClickEndListener listener) {
		mBtnOK.setText(text);
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = mTextViewNum.getText().toString().trim();
				// The dialog stays open on an empty or zero quantity, showing mEmptyToast only
				// when one was set.
				if (TextUtils.isEmpty(num) || "0".equals(num)) {
					if (!TextUtils.isEmpty(mEmptyToast)) {
						ToastManager.getInstance(mContext).show(mEmptyToast);
					}
					return;
				}
				dismiss();
				if (listener != null) {
					listener.OnBtnClickEnd(ExDialog.this, mExchangeItem, num);
				}
			}
		});
		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_add) {
			String strNum = mTextViewNum.getText().toString().trim();
			if (!TextUtils.isEmpty(strNum)) {
				int num = Integer.valueOf(strNum);
				// Caps the quantity at 999; setText then fires onTextChanged, which refreshes the
				// total.
				if (num < 999) {
					num++;
				}
				mTextViewNum.setText(String.valueOf(num));
			}
		} else if (id == R.id.tv_minus) {
			String strNum = mTextViewNum.getText().toString().trim();
			if (!TextUtils.isEmpty(strNum)) {
				int num = Integer.valueOf(strNum);
				// Floors at 0 so the quantity never goes negative; confirming 0 is rejected by the
				// button handler.
				if (num > 0) {
					num--;
				}
				mTextViewNum.setText(String.valueOf(num));
			}
		}
	}

	public interface OnBtnClickEndListener {
		public void OnBtnClickEnd(ExDialog dialog, ExchangeItem ex, String num);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!TextUtils.isEmpty(s)) {
			int num = Integer.valueOf(String.valueOf(s));
			// e.g. unit price "20" and quantity 3 give "60" followed by the suffix.
			mTextViewPrice.setText(new StringBuilder(String.valueOf(Integer.valueOf(mPrice)*num)).append(mPriceSuffix)
					.toString());
		}else{
			// Clearing the field shows a total of 0 rather than keeping the previous value.
			mTextViewPrice.setText(new StringBuilder("0").append(mPriceSuffix)
					.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
