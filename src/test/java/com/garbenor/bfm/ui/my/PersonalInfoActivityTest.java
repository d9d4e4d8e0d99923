/*
 * Exercises PersonalInfoActivity and its editors. open() logs in, goes from the Me tab to the
 * screen, waits until the nick row is present and stores the user id in mMe for later api calls.
 * Rows are looked up by matching an InfoItem's name against a string resource. edit() drives any
 * EditNameActivity subclass: it types, submits and returns the result to the screen only when the
 * editor finishes. waitForDetail then confirms the change on the server, while the refusal tests
 * check that the editor stays open and a toast appears.
 */
package com.garbenor.bfm.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.ui.rank.SelectCityActivity;
import com.garbenor.core.NameObject;

/** Personal info and each of its edits. */
public class PersonalInfoActivityTest extends UserJobTest {

	/**
	 * Set by open(). Every test calls open() first, so waitForDetail and the api calls read a
	 * filled value.
	 */
	private String mMe;

	/** Logs in, opens "personal info" from the Me tab and waits for its rows. */
	private PersonalInfoActivity open() throws Exception {
		mMe = login();
		MyActivity my = (MyActivity) startOnMyTab().getCurrentActivity();
		clickRow(my.getListView(), my.getString(R.string.personal_info));
		final PersonalInfoActivity pi = next(my, PersonalInfoActivity.class);
		// The rows load after the screen starts, and the nick row appearing is taken as the sign
		// they are ready.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(pi, R.string.nick) != null;
			}
		});
		return pi;
	}

	/**
	 * Returns the first InfoItem whose name equals the resource text, or null when none does.
	 * open() uses the null result as "not loaded yet".
	 */
	private static InfoItem row(PersonalInfoActivity pi, int title) {
		String name = pi.getString(title);
		for (int i = 0; i < pi.getListView().getAdapter().getCount(); ++i) {
			Object o = pi.getListView().getAdapter().getItem(i);
			if (o instanceof InfoItem && name.equals(((InfoItem) o).name)) {
				return (InfoItem) o;
			}
		}
		return null;
	}

	/**
	 * clickItem is given a matcher on the InfoItem name, so the row is chosen by its title text,
	 * not by position.
	 */
	private static void click(PersonalInfoActivity pi, final int title) throws Exception {
		final String name = pi.getString(title);
		clickItem(pi.getListView(), InfoItem.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return name.equals(((InfoItem) item).name);
			}
		});
	}

	/** Opens the row's editor, types text and submits; the result goes back to the screen. */
	private <T extends EditNameActivity> T edit(PersonalInfoActivity pi, int title, Class<T> cls, String text) throws Exception {
		click(pi, title);
		T e = next(pi, cls);
		// The editor's mEditText field is set directly rather than through its view id.
		e.mEditText.setText(text);
		clickTitleRight(e);
		// Only a finished editor has a result to hand back. A refused input leaves it open, and
		// the screen is not updated.
		if (e.isFinishing()) {
			returnTo(pi, e);
		}
		return e;
	}

	/** Waits until /user/details of me holds value under key. */
	private JSONObject waitForDetail(final String key, final String value) throws Exception {
		// optString yields "" for a missing key instead of throwing. The details are then read
		// once more and returned for further asserts.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return value.equals(api(mMe, "/user/details", "buser", mMe).optString(key));
			}
		});
		JSONObject d = api(mMe, "/user/details", "buser", mMe);
		assertEquals(value, d.optString(key));
		return d;
	}

	@Test
	public void showsMyInfo() throws Exception {
		PersonalInfoActivity pi = open();
		assertEquals(mMyName, row(pi, R.string.nick).info.toString());
		// The phone row must show the phone the server holds.
		assertEquals(api(mMe, "/user/details", "buser", mMe).getString("phone"), row(pi, R.string.phone).info.toString());
	}

	@Test
	public void changeAvatar() throws Exception {
		PersonalInfoActivity pi = open();
		final String old = api(mMe, "/user/details", "buser", mMe).getString("pic");
		pi.findViewById(R.id.viewAvatar).performClick();
		// The private mActionSheet field is read by reflection and passed to the handler with
		// index 2. That must start ChoosePhotoActivity.
		pi.onOtherButtonClick((com.garbenor.bfm.view.ActionSheet) org.robolectric.util.ReflectionHelpers.getField(pi, "mActionSheet"), 2);
		Intent choose = shadowOf(pi).getNextStartedActivity();
		assertEquals(ChoosePhotoActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(pi).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/a.jpg"));
		answerCrop(pi);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The upload is done once the server's pic differs from the value read before the
				// change.
				return !old.equals(api(mMe, "/user/details", "buser", mMe).getString("pic"));
			}
		});
		JSONObject d = api(mMe, "/user/details", "buser", mMe);
		assertFalse(old.equals(d.getString("pic")));
		assertEquals(pi.getString(R.string.change_head_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editNickname() throws Exception {
		PersonalInfoActivity pi = open();
		edit(pi, R.string.nick, EditNameActivity.class, "Bella");
		waitForDetail("name", "Bella");
		assertEquals("Bella", localUser().getName());
	}

	@Test
	public void emptyNicknameIsRefused() throws Exception {
		PersonalInfoActivity pi = open();
		// Two spaces must be refused as an empty nickname: the editor stays open and
		// toast_nickname_empty is shown.
		EditNameActivity e = edit(pi, R.string.nick, EditNameActivity.class, "  ");
		assertFalse(e.isFinishing());
		assertEquals(e.getString(R.string.toast_nickname_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nicknameWithARestrictedWordIsRefused() throws Exception {
		PersonalInfoActivity pi = open();
		// This name must be refused: the editor stays open, at least one toast is shown, and the
		// server still has mMyName.
		EditNameActivity e = edit(pi, R.string.nick, EditNameActivity.class, "the admin");
		assertFalse(e.isFinishing());
		assertTrue(ShadowToast.shownToastCount() > 0);
		assertEquals(mMyName, api(mMe, "/user/details", "buser", mMe).getString("name"));
	}

	@Test
	public void editPosition() throws Exception {
		PersonalInfoActivity pi = open();
		edit(pi, R.string.position, EditNameActivity.class, "Engineer");
		waitForDetail("position", "Engineer");
	}

	@Test
	public void editHeight() throws Exception {
		PersonalInfoActivity pi = open();
		edit(pi, R.string.userinfo_height, EditHeightActivity.class, "172");
		waitForDetail("user_height", "172");
		// The server stores the bare number while the row shows it with "cm", so "172" appears as
		// "172cm".
		assertEquals("172cm", row(pi, R.string.userinfo_height).info.toString());
	}

	@Test
	public void editBirthday() throws Exception {
		PersonalInfoActivity pi = open();
		click(pi, R.string.birthday);
		// OK accepts whatever date the dialog preselects, and the row then shows it as
		// year-month-day.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		final String date = row(pi, R.string.birthday).info.toString();
		String[] ymd = date.split("-");
		Calendar c = Calendar.getInstance();
		// clear() drops the time fields, so the value is local midnight. For example "1990-05-01"
		// becomes set(1990, 4, 1), because months start at 0, and the millis divided by 1000 give
		// the seconds string the server must hold.
		c.clear();
		c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		waitForDetail("birthday", String.valueOf(c.getTimeInMillis() / 1000));
	}

	@Test
	public void editWish() throws Exception {
		PersonalInfoActivity pi = open();
		edit(pi, R.string.userinfo_want, EditWantActivity.class, "A trip to the sea");
		waitForDetail("most_want", "A trip to the sea");
	}

	@Test
	public void editSignature() throws Exception {
		PersonalInfoActivity pi = open();
		edit(pi, R.string.personal_desc, EditSignActivity.class, "Hello there");
		waitForDetail("explain", "Hello there");
	}

	@Test
	public void setLivingCity() throws Exception {
		PersonalInfoActivity pi = open();
		click(pi, R.string.userinfo_city);
		final SelectCityActivity s = next(pi, SelectCityActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The city list must hold more than two rows before the first NameObject is
				// clicked. Its name must then appear as live_city on the server.
				return s.getListView().getAdapter().getCount() > 2;
			}
		});
		NameObject city = (NameObject) clickItem(s.getListView(), NameObject.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return true;
			}
		});
		returnTo(pi, s);
		waitForDetail("live_city", city.getName());
	}

	@Test
	public void chooseIndustry() throws Exception {
		PersonalInfoActivity pi = open();
		click(pi, R.string.industry);
		final ChooseListActivity c = next(pi, ChooseListActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.getListView().getAdapter().getCount() > 2;
			}
		});
		// Picks the industry whose id is "2". The server must store career_id "2" with that item's
		// name, and the row must show the same name.
		ChooseItem item = (ChooseItem) clickItem(c.getListView(), ChooseItem.class, new ItemTest() {
			@Override
			public boolean is(Object o) {
				return "2".equals(((ChooseItem) o).getId());
			}
		});
		returnTo(pi, c);
		JSONObject d = waitForDetail("career_id", "2");
		assertEquals(item.name, d.getString("career_name"));
		assertEquals(item.name, row(pi, R.string.industry).info.toString());
	}
}
