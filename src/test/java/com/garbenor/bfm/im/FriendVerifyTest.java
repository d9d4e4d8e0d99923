package com.garbenor.bfm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.garbenor.bfm.ui.im.ImJobTest;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;

/** Friend requests: sent from the user's profile (J59), accepted in the verify list (job 51). */
public class FriendVerifyTest extends ImJobTest {

	@Test
	public void requestFromProfileIsAcceptedInTheVerifyList() throws Exception {
		String[] a = newUser("Asker");
		String[] b = newUser("Answerer");
		// the profile's add-friend dialog, then the accept button of b's verify list
		befriend(a, b);
		assertTrue(IMKernel.getInstance().isFriend(a[0]));
		List<XMessage> rows = MessageBaseRunner.readMessages("friendverify", 0, 10);
		assertEquals(1, rows.size());
		assertEquals(a[0], rows.get(0).getUserId());
		assertEquals("4", rows.get(0).getExtString());
	}
}
