/*
 * Trampoline screen with no title: on a fresh create it opens ChoosePictureActivity, and when that
 * returns it copies the first chosen picture into its own result and finishes, so the caller sees
 * one round trip.
 */
package com.garbenor.bfm.activity;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;
import com.garbenor.utils.SystemUtils;

/**
 * Picks one picture with the framework's picture chooser and returns its file as extras "path"
 * and "displayName". Cancelling returns RESULT_CANCELED.
 */
public class ChoosePhotoActivity extends XBaseActivity {

	private static final int RequestCode_ChoosePicture = 1;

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
		// After recreation the chooser is already open, and its result still arrives in
		// onActivityResult here.
		if (savedInstanceState == null) {
			ChoosePictureActivity.launchForResult(this, 1, RequestCode_ChoosePicture);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != RequestCode_ChoosePicture) {
			return;
		}
		// A missing Intent or an empty list is handled like a cancel.
		List<NameObject> pics = data == null ? null
				: (List<NameObject>) data.getSerializableExtra(ChoosePictureActivity.EXTRA_RETURN_PICS);
		if (resultCode == RESULT_OK && pics != null && pics.size() > 0) {
			Intent ret = new Intent();
			// Only the first picture is passed on: its id goes out as "path" and its name as
			// "displayName".
			ret.putExtra("path", pics.get(0).getId());
			ret.putExtra("displayName", pics.get(0).getName());
			setResult(RESULT_OK, ret);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
