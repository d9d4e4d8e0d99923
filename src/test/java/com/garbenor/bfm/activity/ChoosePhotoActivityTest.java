/*
 * Checks that ChoosePhotoActivity starts the picture picker for a single picture as soon as it is
 * set up. It should then turn the NameObject the picker returns into "path" and "displayName"
 * extras of its own OK result, and finish.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.core.NameObject;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoActivityTest {

	@Test
	public void onePictureComesBackAsPathAndDisplayName() {
		ChoosePhotoActivity a = Robolectric.buildActivity(ChoosePhotoActivity.class).setup().get();
		// The picker request is already recorded after setup, and maxcount 1 limits it to one
		// picture.
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChoosePictureActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(1, picker.intent.getIntExtra("maxcount", 0));

		ArrayList<NameObject> pics = new ArrayList<NameObject>();
		// The NameObject is built from the path and then the display name, and these reappear as
		// the "path" and "displayName" extras.
		pics.add(new NameObject("/sdcard/DCIM/a.jpg", "a.jpg"));
		// receiveResult delivers the reply as if the picker had finished with RESULT_OK.
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(ChoosePictureActivity.EXTRA_RETURN_PICS, pics));

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("/sdcard/DCIM/a.jpg", shadowOf(a).getResultIntent().getStringExtra("path"));
		assertEquals("a.jpg", shadowOf(a).getResultIntent().getStringExtra("displayName"));
	}
}
