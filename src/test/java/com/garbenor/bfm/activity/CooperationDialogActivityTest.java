/*
 * Fills the cooperation form and checks that its values reach the HTTP_CooperationApply event. A
 * runner registered on the event manager takes the place of the network step: it records each
 * event and marks it successful. The test launches the screen through
 * CooperationDialogActivity.launch from a blank caller, builds the activity from the started
 * intent, fills the dialog and presses OK. It then polls until the activity finishes.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class CooperationDialogActivityTest {

	@Test
	public void theFilledFormReachesCooperationApply() throws Exception {
		final List<Event> runs = new ArrayList<Event>();
		// Registered before the click, so the apply event runs here and not as a real request.
		AndroidEventManager.getInstance().registerEventRunner(BFMEventCode.HTTP_CooperationApply,
				new EventManager.OnEventRunner() {
					@Override
					public void onEventRun(Event event) throws Exception {
						runs.add(event);
						event.setSuccess(true);
					}
				});
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// "7" comes back as "activity_id". The agency label comes back as "project", whose default
		// text is "Agency cooperation".
		CooperationDialogActivity.launch(caller, "7", caller.getString(R.string.cooperation_apply_agency));
		Intent started = shadowOf(caller).getNextStartedActivity();
		CooperationDialogActivity a = Robolectric.buildActivity(CooperationDialogActivity.class, started)
				.setup().get();

		// The form lives in a dialog the activity shows, so its fields are found through the
		// latest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_name)).setText("Ann Lee");
		((EditText) d.findViewById(R.id.et_contact)).setText("13800138000");
		((EditText) d.findViewById(R.id.et_addr)).setText("1 Main Street");
		d.findViewById(R.id.btnOK).performClick();

		// Drains the main looper with 10 ms real sleeps for up to 60 s, until the activity is
		// finishing.
		long end = System.currentTimeMillis() + 60000;
		while (!a.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, runs.size());
		// The event carries the form as a HashMap parameter with the keys name, phone, address,
		// project and activity_id.
		HashMap<?, ?> values = runs.get(0).findParam(HashMap.class);
		assertEquals("Ann Lee", values.get("name"));
		assertEquals("13800138000", values.get("phone"));
		assertEquals("1 Main Street", values.get("address"));
		assertEquals("Agency cooperation", values.get("project"));
		assertEquals("7", values.get("activity_id"));
		assertTrue(a.isFinishing());
	}
}
