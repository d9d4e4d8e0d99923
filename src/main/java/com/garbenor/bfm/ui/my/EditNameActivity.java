/*
 * Single-field edit screen: the title comes from the "title" extra, the field is prefilled from
 * "data", and the title-bar submit button returns the trimmed text as the "result" extra with
 * RESULT_OK after empty and sensitive-word checks. Subclasses change the layout in
 * setActivityLayoutId, set up the field in onInitEditText, adjust prefill in onSetText and replace
 * the checks in titleRightButtonClicked. onInitEditText runs before onSetText, so settings made
 * there apply to the prefill.
 */
package com.garbenor.bfm.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.EmojiInputFilter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

public class EditNameActivity extends XBaseActivity{
	
	protected EditText mEditText;
	protected TextView mTextViewTitleRight;
	/**
	 * Caps only the prefilled text in onSetText; subclasses can change it in onInitEditText.
	 */
	protected int mMaxInputLength = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard showing and resizes the layout around it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mEditText = (EditText) findViewById(R.id.et);
		
		mTextViewTitleRight = (TextView) addTextButtonInTitleRight(R.string.btn_submit);
		onInitEditText();
		
		if(getIntent().getExtras().containsKey("data")){
			String result = getIntent().getStringExtra("data");
			onSetText(result);
		}
	}
	
	protected void onInitEditText(){
		
	}
	
	protected void onSetText(String result){
		// A 15-character value is cut to its first 12 characters before being shown, and the
		// cursor goes to the end.
		if(result.length() > mMaxInputLength){
			result = result.substring(0, mMaxInputLength);
		}
		mEditText.setText(result);
		mEditText.setSelection(result.length());
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Every subclass gets the emoji filter on its field.
		SystemUtils.addEditTextInputFilter(mEditText, new EmojiInputFilter());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleText = getIntent().getStringExtra("title");
		// The layout id is set through an overridable hook while the attribute is filled.
		setActivityLayoutId(attribute);
	}
	
	protected void setActivityLayoutId(BaseActivity.BaseAttribute attribute){
		attribute.mActivityLayoutId = R.layout.activity_editname;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		String result = mEditText.getText().toString().trim();
		titleRightButtonClicked(result);
	}
	
	protected void titleRightButtonClicked(String result){
		// An empty value shows a toast; a value that fails the sensitive-word check leaves the
		// screen open.
		if(!TextUtils.isEmpty(result)){
			if (BUtils.nameIsNotSensitive(BUtils.getNameSensitiveWords(), result, false)) {
				Intent intent = new Intent();
				intent.putExtra("result", result);
				setResult(RESULT_OK, intent);
				finish();
			}
		}else{
			mToastManager.show(R.string.toast_nickname_empty);
		}
	}
	
}
