/*
 * Quantity picker for sending a gift, reusing the exchange layout. The header shows the gift's
 * name and picture, the quantity field starts at 1 and its +/- steps stay between 0 and 999. A
 * text watcher keeps the total price equal to unit price times quantity. The button set by
 * setButton refuses an empty or "0" quantity; otherwise it closes the dialog and passes the gift
 * and quantity text to its listener. Call setPrice before the quantity can change, since the
 * watcher parses mPrice.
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
import com.garbenor.bfm.ui.user.Gift;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;

public class GiftDialog extends Dialog implements View.OnClickListener, TextWatcher{
	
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
	protected Gift mGift;
	public GiftDialog(Context context) {
		super(context,R.style.dialog);
		setContentView(R.layout.xdialog_ex);
		mContext = context;
		init();
	}
	
	protected void init(){
		mTextViewName = (TextView) findViewById(R.id.tv_name);
		mImageViewInfo = (ImageView) findViewById(R.id.iv_info);
		mTextViewAdd = (TextView) findViewById(R.id.tv_add);
		mTextViewMinus = (TextView) findViewById(R.id.tv_minus);
		mTextViewNum = (EditText) findViewById(R.id.tv_num);
		mTextViewPrice = (TextView) findViewById(R.id.tv_price);
		mBtnOK = (TextView) findViewById(R.id.btn_ok);
		// Set before the watcher is registered, so the default quantity does not run the price
		// calculation while mPrice is still null.
		mTextViewNum.setText("1");
		mTextViewNum.setSelection(mTextViewNum.getText().length());//设置光标位置到文字末尾
		
		setCanceledOnTouchOutside(true);
		mTextViewAdd.setOnClickListener(this);
		mTextViewMinus.setOnClickListener(this);
		mTextViewNum.addTextChangedListener(this);
	}

	/**
	 * The gift must be non-null because its fields are read at once; it is also what the confirm
	 * listener receives.
	 */
	public GiftDialog setGift(Gift ex){
		mGift = ex;
		mTextViewName.setText(ex.name);
		XApplication.setBitmap(mImageViewInfo, ex.pic, 0);
		return this;
	}
	
	public Gift getGift(){
		return mGift;
	}
	
	public GiftDialog setName(String name){
		mTextViewName.setText(name);
		return this;
	}
	
	/**
	 * The shown price is the total for the default quantity of 1; price is later parsed as an int.
	 */
	public GiftDialog setPrice(String price,String suffix){
		mTextViewPrice.setText(new StringBuilder(String.valueOf(price)).append(suffix).toString());
		mPrice = price;
		mPriceSuffix = suffix;
		return this;
	}
	
	public GiftDialog setEmptyToast(String toast){
		mEmptyToast = toast;
		return this;
	}
	
	public GiftDialog setImage(String url){
		XApplication.setBitmap(mImageViewInfo, url, 0);
		return this;
	}
	
	public GiftDialog setButton(String text,final OnBtnClickEndListener listener){
		mBtnOK.setText(text);
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String num = mTextViewNum.getText().toString().trim();
				// An empty or zero quantity keeps the dialog open; the toast appears only if
				// setEmptyToast gave a non-empty message.
				if(TextUtils.isEmpty(num)||"0".equals(num)){
					if(!TextUtils.isEmpty(mEmptyToast)){
						ToastManager.getInstance(mContext).show(mEmptyToast);
					}
					return;
				}
				dismiss();
				if(listener!=null){
					listener.OnBtnClickEnd(GiftDialog.this,mGift,num);
				}
			}
		});
		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.tv_add){
			String strNum = mTextViewNum.getText().toString().trim();
			if(!TextUtils.isEmpty(strNum)){
				int num = Integer.valueOf(strNum);
				// At 999 the value is rewritten unchanged; each setText here also triggers
				// onTextChanged.
				if(num<999){
					num++;
				}
				mTextViewNum.setText(String.valueOf(num));
			}
		}else if(id==R.id.tv_minus){
			String strNum = mTextViewNum.getText().toString().trim();
			if(!TextUtils.isEmpty(strNum)){
				int num = Integer.valueOf(strNum);
				// Stops at 0; an empty field makes both +/- buttons do nothing.
				if(num>0){
					num--;
				}
				mTextViewNum.setText(String.valueOf(num));
			}
		}
	}
	
	public interface OnBtnClickEndListener{
		public void OnBtnClickEnd(GiftDialog dialog,Gift ex,String num);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(!TextUtils.isEmpty(s)){
			int num = Integer.valueOf(String.valueOf(s));
			// For example, unit price "5" with quantity 4 shows "20" plus the suffix.
			mTextViewPrice.setText(new StringBuilder(String.valueOf(Integer.valueOf(mPrice)*num)).append(mPriceSuffix)
					.toString());
		}else{
			mTextViewPrice.setText(new StringBuilder("0").append(mPriceSuffix)
					.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
