/*
 * Checks what server notices change while the test opens no screen. A transfer must start
 * NotifyDialogActivity whose "text" extra is the level-up string followed by the rich-type string.
 * A VIP gift sent with the VIP prefix must set the local user's is_vip. Both tests poll with
 * waitFor until the effect shows.
 */
package com.garbenor.bfm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.NotifyDialogActivity;
import com.garbenor.bfm.ui.im.ImJobTest;
import com.garbenor.bfm.utils.BUtils;

/** What the server's notices do without a screen open (level dialogs, a VIP given). */
public class PassiveNoticeTest extends ImJobTest {

	@Test
	public void spendingIntoTheRichLevelShowsTheLevelUpDialog() throws Exception {
		String[] other = newUser("Payee");
		String[] me = newUser("Spender");
		// The balance of 20000 must cover the 12000 transfer posted below.
		sServer.userByPhone(me[1]).yMoney = 20000;
		login(me);
		post("/user/transfer", "user=" + me[0] + "&b_user=" + other[0] + "&money=12000&remark=rent");
		final Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous Callable hand the intent it found back to the
		// test.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue, so it is kept in
				// started[0] and not read a second time.
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertNotNull(started[0]);
		assertEquals(NotifyDialogActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(app.getString(R.string.gold_vip_levelup) + app.getString(R.string.type_rich),
				started[0].getStringExtra("text"));
	}

	@Test
	public void officialTextGivingVipMakesMeVip() throws Exception {
		String[] me = newUser("Lucky");
		login(me);
		assertEquals(false, BUtils.getLocalUser().is_vip);
		// The text starts with Constant.SEND_VIP_PREFIX; the wait below holds until the local user
		// reads as VIP.
		sServer.giveVip(me[0], 1, Constant.SEND_VIP_PREFIX + " one month of VIP");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BUtils.getLocalUser().is_vip;
			}
		});
		assertTrue(BUtils.getLocalUser().is_vip);
	}
}
