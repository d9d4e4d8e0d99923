/*
 * Height variant of EditNameActivity with its own layout and hint; it returns the trimmed text as
 * "result" without the empty or sensitive-word checks. Prefill drops "cm" and keeps at most three
 * characters, so "175cm" becomes "175".
 */
package com.garbenor.bfm.ui.my;

import android.content.Intent;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;

public class EditHeightActivity extends EditNameActivity{
	
	@Override
	protected void setActivityLayoutId(BaseActivity.BaseAttribute attribute) {
		attribute.mActivityLayoutId = R.layout.activity_editheight;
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
		mEditText.setHint(R.string.userinfo_height_hint);
	}

	@Override
	protected void onSetText(String result) {
		if (result.contains("cm")) {
			result = result.replace("cm", "");
		}
		
		if (result.length() > 3) {
			result = result.substring(0, 3);
		}
		mEditText.setText(result);
		mEditText.setSelection(result.length());
	}

}
