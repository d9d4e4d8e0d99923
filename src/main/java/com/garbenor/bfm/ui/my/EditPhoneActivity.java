/*
 * Phone variant of EditNameActivity with its own layout; the trimmed text is returned as "result"
 * only when BUtils.checkPhoneNumber accepts it, otherwise the screen stays open.
 */
package com.garbenor.bfm.ui.my;

import android.content.Intent;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;

public class EditPhoneActivity extends EditNameActivity{
	
	@Override
	protected void setActivityLayoutId(BaseActivity.BaseAttribute attribute) {
		attribute.mActivityLayoutId = R.layout.activity_editphone;
	}

	@Override
	protected void titleRightButtonClicked(String result) {
		if (BUtils.checkPhoneNumber(result)) {
			Intent intent = new Intent();
			intent.putExtra("result", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	
	
}
