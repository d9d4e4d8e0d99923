package com.garbenor.bfm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import android.widget.ListView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.RecentChatTabActivity;
import com.garbenor.bfm.ui.im.BFMSingleChatActivity;
import com.garbenor.bfm.ui.im.ImJobTest;
import com.garbenor.core.IDObject;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChat;

/** Friend requests: sent from the user's profile, accepted in the verify list. */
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

		// b's message reaches a as a friend's: its row in a's chat tab
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Asker", null);
		send(chat, "glad to meet you");
		List<XMessage> sent = shown(chat);
		assertTrue(waitForSent(a[0], sent.get(sent.size() - 1).getId()).isSendSuccess());
		login(a);
		assertEquals("glad to meet you", waitForMessage(b[0], XMessage.TYPE_TEXT).getContent());
		assertTrue(IMKernel.getInstance().isFriend(b[0]));
		ListView tab = (ListView) open(RecentChatTabActivity.class, null).findViewById(R.id.appshell_recentchat_list);
		RecentChat row = null;
		for (int i = 0; i < tab.getCount(); ++i) {
			if (b[0].equals(((IDObject) tab.getItemAtPosition(i)).getId())) {
				row = (RecentChat) tab.getItemAtPosition(i);
			}
		}
		assertEquals("glad to meet you", row.getContent());
	}
}
