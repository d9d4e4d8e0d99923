/*
 * Launches NotifyDialogActivity with level-up text and an icon, builds the activity from the
 * started intent, and checks that its dialog shows the text. Dismissing that dialog must leave the
 * activity finishing.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;

/** The level-up notice: a dialog-only screen that closes with its dialog. */
public class NotifyDialogActivityTest extends AppTest {

	@Test
	public void levelUpNoticeShowsTextAndClosesWithTheDialog() throws Exception {
		// The expected text is the level-up string followed by the type string, joined with no
		// space.
		String text = RuntimeEnvironment.getApplication().getString(R.string.gold_vip_levelup)
				+ RuntimeEnvironment.getApplication().getString(R.string.type_rich);
		// The launch uses the application context, so the started intent is read from the
		// application's shadow.
		NotifyDialogActivity.launch(RuntimeEnvironment.getApplication(), text, R.drawable.gradeup_3);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotifyDialogActivity.class.getName(), i.getComponent().getClassName());
		NotifyDialogActivity a = Robolectric.buildActivity(NotifyDialogActivity.class, i).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(findText(d.getWindow().getDecorView(), text));
		d.dismiss();
		// Idling runs anything the dismiss queued on the main looper before the activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
