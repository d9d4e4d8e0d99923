/*
 * Drives the settings screen through logout under Robolectric. A new user logs in, and the test
 * finds the logout row among the list adapter's row views, clicks it and confirms the dialog. It
 * then checks that the login screen was started, that IMKernel holds no local user and that it
 * refuses to log in. The main looper is idled after each click, so posted dialog and navigation
 * work runs before the next step reads its result.
 */
package com.garbenor.bfm.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.account.NewLoginActivity;
import com.garbenor.im.IMKernel;

/** Logging out from the settings. */
public class SettingLogoutTest extends AppTest {

	@Test
	public void logoutForgetsTheAccountAndOpensLogin() throws Exception {
		loginNewUser();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = findList(a.getWindow().getDecorView());
		ListAdapter adapter = list.getAdapter();
		View logout = null;
		// The loop stops at the first adapter row whose view holds the logout text; if no row
		// matches, logout stays null and the click below throws a NullPointerException.
		for (int i = 0; i < adapter.getCount() && logout == null; i++) {
			logout = findText(adapter.getView(i, null, list), a.getString(R.string.setting_logout));
		}
		logout.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is the confirmation shown by the logout click, and the cast expects it
		// to be an AlertDialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NewLoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertNull(IMKernel.getLocalUser());
		assertFalse(IMKernel.canLogin());
	}
}
