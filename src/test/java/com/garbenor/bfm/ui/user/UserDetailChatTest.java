/*
 * Covers the profile actions tied to chat. befriend links two users, the profile's more view opens
 * a sheet whose rows sit in viewSheet, and the results are checked on the server's user records
 * through sServer.userByPhone or through BlackListPlugin's interface. Each change is awaited with
 * waitFor before the final assertion.
 */
package com.garbenor.bfm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.bfm.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.ui.im.ImJobTest;
import com.garbenor.bfm.ui.my.BlackListActivity;
import com.garbenor.im.extention.blacklist.BlackListPlugin;

/** The profile's chat side: a remark for a friend, blocking and the blacklist. */
public class UserDetailChatTest extends ImJobTest {

	@Test
	public void remarkOfAFriendIsKeptByTheServer() throws Exception {
		// The profile shown is a's, and the remark is read from b's server record under a's id.
		final String[] a = newUser("Remy");
		final String[] b = newUser("Rita");
		befriend(a, b);
		UserDetailActivity detail = open(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", a[0]));
		((View) ReflectionHelpers.getField(detail, "mViewMore")).performClick();
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.viewSheet);
		// A friend's sheet has three rows, and row 2 opens the remark dialog.
		assertEquals(3, sheet.getChildCount());
		sheet.getChildAt(2).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.etMessage)).setText("Old pal");
		remark.findViewById(R.id.btnOK).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Old pal".equals(sServer.userByPhone(b[1]).remarks.get(a[0]));
			}
		});
		assertEquals("Old pal", sServer.userByPhone(b[1]).remarks.get(a[0]));
	}

	@Test
	public void blockFromTheProfileListedThenLiftedInTheBlacklist() throws Exception {
		final String[] a = newUser("Bad");
		String[] b = newUser("Good");
		login(b);
		UserDetailActivity detail = open(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", a[0]));
		((View) ReflectionHelpers.getField(detail, "mViewMore")).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.viewSheet)).getChildAt(1).performClick();
		// Row 1 of the sheet asks to block the user, and confirming with the positive button
		// should add a to the blacklist.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BlackListPlugin.getInterface().isInBlackList(a[0]);
			}
		});
		assertTrue(BlackListPlugin.getInterface().isInBlackList(a[0]));

		BlackListActivity list = open(BlackListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				BlackListActivity.class));
		// The blacklist screen's adapter holds plain user ids.
		final SetBaseAdapter<String> rows = ReflectionHelpers.getField(list, "mAdapter");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() > 0;
			}
		});
		assertEquals(a[0], rows.getItem(0));
		// The test builds a view carrying the viewDelete id with a's id as its tag and passes it
		// to onClick, expecting that to lift the block.
		View delete = new View(list);
		delete.setId(R.id.viewDelete);
		delete.setTag(a[0]);
		list.onClick(delete);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !BlackListPlugin.getInterface().isInBlackList(a[0]);
			}
		});
		assertFalse(BlackListPlugin.getInterface().isInBlackList(a[0]));
	}
}
