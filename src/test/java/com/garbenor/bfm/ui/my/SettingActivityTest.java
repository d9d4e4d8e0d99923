/*
 * Tests the Settings screen and the screens its rows open. open() logs in, presses the Me tab's
 * btnMore view and stores the user id in mMe. click() selects an InfoItem row by its displayed
 * name. The password and feedback helpers only fill their forms and submit. The tests then check
 * toasts, whether the activity is finishing, and server state through api.
 */
package com.garbenor.bfm.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.utils.SystemUtils;

/** Settings and the screens its rows open. */
public class SettingActivityTest extends UserJobTest {

	private String mMe;

	private SettingActivity open() throws Exception {
		mMe = login();
		MyActivity my = (MyActivity) startOnMyTab().getCurrentActivity();
		rowView(my.getListView(), R.id.btnMore).performClick();
		return next(my, SettingActivity.class);
	}

	/**
	 * The row is chosen by its InfoItem name, so a change in the label text changes which row
	 * matches.
	 */
	private static void click(ListView lv, final String name) throws Exception {
		clickItem(lv, InfoItem.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return name.equals(((InfoItem) item).name);
			}
		});
	}

	@Test
	public void versionCheckSaysNewest() throws Exception {
		SettingActivity s = open();
		click(s.getListView(), s.getString(R.string.setting_version));
		waitForToast(s.getString(R.string.update_cur_is_new_version));
	}

	/**
	 * The new password goes into both the new and repeat fields, so only the old-password check
	 * can fail.
	 */
	private ChangePwdActivity changePassword(String old, String pwd) throws Exception {
		SettingActivity s = open();
		click(s.getListView(), s.getString(R.string.setting_change_pwd));
		ChangePwdActivity c = next(s, ChangePwdActivity.class);
		((EditText) c.findViewById(R.id.et_pwd_old)).setText(old);
		((EditText) c.findViewById(R.id.et_pwd)).setText(pwd);
		((EditText) c.findViewById(R.id.et_pwd_re)).setText(pwd);
		c.findViewById(R.id.btn_complete).performClick();
		return c;
	}

	@Test
	public void changePassword() throws Exception {
		final ChangePwdActivity c = changePassword(PASSWORD, "newsecret");
		waitForToast(c.getString(R.string.pwdback_toast_success));
		assertTrue(c.isFinishing());
		String phone = api(mMe, "/user/details", "buser", mMe).getString("phone");
		// A fresh login with no session, using the account phone and the md5 of the new password,
		// must return this user's id.
		assertEquals(mMe, api(null, "/start/login", "account", phone, "pass", md5("newsecret")).getString("user_id"));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		ChangePwdActivity c = changePassword("wrongpass", "newsecret");
		// The expected text is a literal message, not a string resource.
		waitForToast("The old password is wrong");
		assertFalse(c.isFinishing());
	}

	@Test
	public void notifyAboutMeOff() throws Exception {
		SettingActivity s = open();
		click(s.getListView(), s.getString(R.string.setting_notify));
		SettingNotifyActivity n = next(s, SettingNotifyActivity.class);
		String about = n.getString(R.string.setting_notify_about);
		ListView lv = n.getListView();
		// Each row named setting_notify_about has its view rebuilt, and the view tagged with the
		// item itself is clicked.
		for (int i = 0; i < lv.getAdapter().getCount(); ++i) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof InfoItem && about.equals(((InfoItem) o).name)) {
				lv.getAdapter().getView(i, null, lv).findViewWithTag(o).performClick();
			}
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "0".equals(api(mMe, "/user/setting").getString("dy_push"));
			}
		});
		// Turning this off must set dy_push to "0" while global_push stays "1".
		assertEquals("0", api(mMe, "/user/setting").getString("dy_push"));
		assertEquals("1", api(mMe, "/user/setting").getString("global_push"));
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		SettingActivity s = open();
		click(s.getListView(), s.getString(R.string.setting_about));
		AboutActivity a = next(s, AboutActivity.class);
		// The About screen must show "V" followed by the app's version name.
		assertEquals("V" + SystemUtils.getVersionName(a), ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
	}

	private FeedBackActivity feedback(String text) throws Exception {
		SettingActivity s = open();
		click(s.getListView(), s.getString(R.string.setting_feedback));
		FeedBackActivity f = next(s, FeedBackActivity.class);
		f.mEditText.setText(text);
		clickTitleRight(f);
		return f;
	}

	@Test
	public void sendFeedback() throws Exception {
		FeedBackActivity f = feedback("Great app");
		waitForToast(f.getString(R.string.setting_feedback_toast_success));
		assertTrue(f.isFinishing());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		// Feedback made only of spaces must be refused: the empty toast is shown and the activity
		// stays open.
		FeedBackActivity f = feedback("   ");
		assertEquals(f.getString(R.string.setting_feedback_toast_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
	}
}
