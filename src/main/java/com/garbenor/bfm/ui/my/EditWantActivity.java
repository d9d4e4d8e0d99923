/*
 * Variant of EditNameActivity with its own layout and a dimmed hint color; it prefills without a
 * length cap and returns the trimmed text as "result" without the empty or sensitive-word checks.
 */
package com.garbenor.bfm.ui.my;

import android.content.Intent;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;

public class EditWantActivity extends EditNameActivity{
	
	
	@Override
	protected void setActivityLayoutId(BaseActivity.BaseAttribute attribute) {
		attribute.mActivityLayoutId = R.layout.activity_editwant;
	}

	@Override
	protected void titleRightButtonClicked(String result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onInitEditText() {
		mEditText.setHintTextColor(getResources().getColor(R.color.white_dim));
	}

	@Override
	protected void onSetText(String result) {
		mEditText.setText(result);
		mEditText.setSelection(result.length());
	}

}
