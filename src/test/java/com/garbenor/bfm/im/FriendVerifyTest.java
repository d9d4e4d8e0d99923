package com.garbenor.bfm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.im.ImJobTest;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;

/** Friend requests: sent from the user's profile (J59), accepted in the verify list (job 51). */
public class FriendVerifyTest extends ImJobTest {

	@Test
	public void requestFromProfileIsAcceptedInTheVerifyList() throws Exception {
		final String[] a = newUser("Asker");
		final String[] b = newUser("Answerer");
		login(a);
		UserDetailActivity detail = open(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", b[0]));
		detail.findViewById(R.id.viewMiddle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etMessage)).setText("let us be friends");
		dialog.findViewById(R.id.btnOK).performClick();
		waitForMessage("friendverify", 1);

		login(b);
		final FriendVerifyActivity verify = open(FriendVerifyActivity.class, 4, "friendverify", "Verify", null);
		final ListView list = (ListView) verify.findViewById(R.id.imui_lvChat);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		XMessage row = (XMessage) list.getAdapter().getItem(0);
		assertEquals(a[0], row.getUserId());
		assertEquals("3", row.getExtString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.tvStatus).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().isFriend(a[0]);
			}
		});
		assertEquals("4", row.getExtString());
		assertTrue(IMKernel.getInstance().isFriend(a[0]));
	}
}
