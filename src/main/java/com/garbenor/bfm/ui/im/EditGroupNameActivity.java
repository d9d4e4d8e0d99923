/*
 * Returns an edited group name to the caller as the "result" extra with RESULT_OK, but only for a
 * non-empty name that passes the sensitive-word check.
 */
package com.garbenor.bfm.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.my.EditNameActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;

public class EditGroupNameActivity extends EditNameActivity{

	@Override
	protected void titleRightButtonClicked(String name) {
		if (!TextUtils.isEmpty(name)) {
			// When the name fails the sensitive-word check, nothing more happens here and the
			// screen stays open.
			if(BUtils.nameIsNotSensitive(BUtils.getNameSensitiveWords(), name, false)){
				Intent intent = new Intent();
				intent.putExtra("result", name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}else mToastManager.show(R.string.toast_groupname_empty);
	}

	@Override
	protected void setActivityLayoutId(BaseActivity.BaseAttribute ba) {
		ba.mActivityLayoutId = R.layout.activity_editgroupname;
	}

}
