package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.os.Bundle;

import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;

/**
 * The picture picker the friend circle starts with SystemUtils.launchActivityForResult: the IM
 * picker, its result "pics" (NameObjects, id the file path).
 */
public class XYChoosePictureActivity extends ChoosePictureActivity {

	public static Bundle getBundle(int maxChooseCount) {
		Bundle bundle = new Bundle();
		// the extra ChoosePictureActivity.launchForResult sets
		bundle.putInt("maxcount", maxChooseCount);
		return bundle;
	}
}
