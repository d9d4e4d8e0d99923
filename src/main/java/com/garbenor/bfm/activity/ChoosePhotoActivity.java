package com.garbenor.bfm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

/**
 * Picks one picture from the album and returns its file as extras "path" and "displayName".
 * Cancelling returns RESULT_CANCELED.
 */
public class ChoosePhotoActivity extends XBaseActivity {

	public static void launchForResult(Activity activity, int requestCode) {
		SystemUtils.launchActivityForResult(activity, ChoosePhotoActivity.class, requestCode);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			launchPictureChoose(false);
		}
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		Intent data = new Intent();
		data.putExtra("path", filePath);
		data.putExtra("displayName", displayName);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isFinishing()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
