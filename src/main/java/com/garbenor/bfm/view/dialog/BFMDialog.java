/*
 * Shows a general confirm dialog with a title, a message and two text buttons, configured through
 * chained setters before show. Each button setter installs a handler that dismisses the dialog and
 * then calls a DialogInterface listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. show then adapts
 * the layout to what was set: a button with empty text is hidden, and an empty title is hidden.
 * When a title is present, the message is set to 16sp.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

public class BFMDialog extends Dialog{
	
	private TextView mTextViewTitle;
	private TextView mTextViewMessage;
	private TextView mBtnPositive,mBtnNegative;

	public BFMDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.xdialog);
		mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
		mTextViewMessage = (TextView) findViewById(R.id.tvMessage);
		mBtnPositive = (TextView) findViewById(R.id.btnOK);
		mBtnNegative = (TextView) findViewById(R.id.btnCancel);
		
		// Only the buttons close the dialog; outside taps do nothing.
		setCanceledOnTouchOutside(false);
	}
	
	public BFMDialog setMessage(CharSequence message){
		mTextViewMessage.setText(message);
		return this;
	}
	
	public BFMDialog setMessage(int stringId){
		mTextViewMessage.setText(stringId);
		return this;
	}
	
	public BFMDialog setPositiveButton(String text,final DialogInterface.OnClickListener listener){
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onClick(BFMDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		return this;
	}
	
	public BFMDialog setNegativeButton(String text,final DialogInterface.OnClickListener listener){
		mBtnNegative.setText(text);
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onClick(BFMDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		return this;
	}
	
	@Override
	public void setTitle(CharSequence title){
		mTextViewTitle.setText(title);
	}
	
	// A button without text is hidden and the other one takes the full width
	@Override
	public void show() {
		// Only one button collapses: if both are empty, only the negative one is hidden. Example:
		// with only setPositiveButton("OK", l), the negative button goes, the positive one fills
		// the row, and the row's top margin becomes 24dp.
		if(TextUtils.isEmpty(mBtnNegative.getText())){
			mBtnNegative.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mBtnPositive.getLayoutParams();
			// Weight must be 0 so the LinearLayout honours the MATCH_PARENT width instead of
			// sharing space by weight.
			lp.weight = 0;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnPositive.setLayoutParams(lp);
			mBtnPositive.setBackgroundResource(R.drawable.gen_btn);
			View viewBtn = findViewById(R.id.viewBtn);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewBtn.getLayoutParams();
			// 24dp is converted to pixels for the device density before it is used as a margin.
			mlp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			viewBtn.setLayoutParams(mlp);
		}else if(TextUtils.isEmpty(mBtnPositive.getText())){
			mBtnPositive.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mBtnNegative.getLayoutParams();
			lp.weight = 0;
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			mBtnNegative.setLayoutParams(lp);
			mBtnNegative.setBackgroundResource(R.drawable.gen_btn_cancel);
			View viewBtn = findViewById(R.id.viewBtn);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewBtn.getLayoutParams();
			mlp.topMargin = SystemUtils.dipToPixel(getContext(), 24);
			viewBtn.setLayoutParams(mlp);
		}
		if(TextUtils.isEmpty(mTextViewTitle.getText())){
			mTextViewTitle.setVisibility(View.GONE);
		}else{
			mTextViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		// The layout changes come before super.show so the first layout pass already uses them.
		super.show();
	}
}
