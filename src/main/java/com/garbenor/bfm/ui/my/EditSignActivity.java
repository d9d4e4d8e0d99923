/*
 * Signature variant of EditNameActivity with its own layout; prefill is capped at 30 characters,
 * and the text is returned untrimmed, even when empty, with no sensitive-word check.
 */
package com.garbenor.bfm.ui.my;

import android.content.Intent;
import android.view.View;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;

public class EditSignActivity extends EditNameActivity{
	
	@Override
	protected void onInitEditText() {
		// Set here because onInitEditText runs before the prefill in onCreate.
		mMaxInputLength = 30;
	}
	
	@Override
	protected void setActivityLayoutId(BaseActivity.BaseAttribute attribute) {
		attribute.mActivityLayoutId = R.layout.activity_editsign;
	}

	@Override
	protected void titleRightButtonClicked(String result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// super is not called and the text is not trimmed.
		String result = mEditText.getText().toString();
		titleRightButtonClicked(result);
	}

}
