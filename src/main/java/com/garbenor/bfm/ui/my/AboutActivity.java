/*
 * Shows the app's version name, with a leading V, under an about title with a back button.
 */
package com.garbenor.bfm.ui.my;

import android.os.Bundle;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends XBaseActivity {

	@ViewInject(id = R.id.tv_version)
	TextView mTextViewVersion;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.setting_about_title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before mTextViewVersion is used, as the field stays null until injection fills
		// it.
		FinalActivity.initInjectedView(this);
		mTextViewVersion.setText("V"+SystemUtils.getVersionName(this));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling has finished the activity.
		BUtils.slidingOut(this);
	}
}
