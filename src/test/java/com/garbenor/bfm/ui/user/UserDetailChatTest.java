package com.garbenor.bfm.ui.user;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.im.ImJobTest;

/** The profile's chat side: a remark for a friend (job 52). */
public class UserDetailChatTest extends ImJobTest {

	@Test
	public void remarkOfAFriendIsKeptByTheServer() throws Exception {
		final String[] a = newUser("Remy");
		final String[] b = newUser("Rita");
		befriend(a, b);
		UserDetailActivity detail = open(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", a[0]));
		((View) ReflectionHelpers.getField(detail, "mViewMore")).performClick();
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.viewSheet);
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
}
