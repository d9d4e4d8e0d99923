/*
 * Keeps a TextView in step with the length of an EditText as the user types. A constructor
 * registers this watcher and sets the first text. After that, onTextChanged picks one of two
 * modes: a plain "count/max" display when no format string id was given, or a formatted
 * "remaining" message that is shown only while characters remain and hidden otherwise.
 */
package com.garbenor.bfm.view.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditTextNumPrompt implements TextWatcher{

	protected TextView     mTextView;
	protected int          mMaxLength;
	protected int          mFormatTextId;
	
	public EditTextNumPrompt(EditText editText,TextView numPrompt,int maxLength){
		editText.addTextChangedListener(this);
		mTextView = numPrompt;
		mMaxLength = maxLength;
		// Starts at 0 whatever the field already holds; the next text change corrects it.
		mTextView.setText("0/" + mMaxLength);
	}
	
	/**
	 * @param editText
	 * @param numPrompt
	 * @param maxLength
	 * @param textId 格式文字  如:'还能输入%d字'  需要用%d 代表数字
	 */
	public EditTextNumPrompt(EditText editText,TextView numPrompt,int maxLength,int textId){
		editText.addTextChangedListener(this);
		mTextView = numPrompt;
		mMaxLength = maxLength;
		mFormatTextId = textId;
		
		// Example: max 140 with 130 characters already typed gives remain 10, which is passed as
		// the %d argument; at 140 or more the prompt is hidden.
		int remain = mMaxLength - editText.getText().length();
		if(remain > 0){
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(mTextView.getContext().getString(mFormatTextId,remain));
		}else{
			mTextView.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// mFormatTextId stays 0 only when the three-argument constructor was used.
		if(mFormatTextId == 0){
			mTextView.setText(new StringBuilder(String.valueOf(s.length())).append("/").append(mMaxLength).toString());
		}else{
			int remain = mMaxLength - s.length();
			if(remain > 0){
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText(mTextView.getContext().getString(mFormatTextId,remain));
			}else{
				mTextView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
