/*
 * Shows a clear button only while the edit text has content, and empties the text when that button
 * is clicked.
 */
package com.garbenor.extention.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * EditText输入时清除内容按钮管理器
 */
public class EditTextClearHelper implements TextWatcher,View.OnClickListener{
	
	EditText mEditText;
	View mView;
	
	/**
	 * Registers itself as listener on both views and sets the button's initial visibility, since
	 * no text change fires for content already present.
	 */
	public EditTextClearHelper(EditText edit,View x){
		mEditText = edit;
		mEditText.addTextChangedListener(this);
		mView = x;
		mView.setOnClickListener(this);
		if(mEditText.length() > 0){
			mView.setVisibility(View.VISIBLE);
		}else{
			mView.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(TextUtils.isEmpty(s)){
			mView.setVisibility(View.GONE);
		}else{
			mView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onClick(View v) {
		if(v == mView){
			// Setting null text fires onTextChanged with empty text, which hides the button.
			mEditText.setText(null);
		}
	}
}
