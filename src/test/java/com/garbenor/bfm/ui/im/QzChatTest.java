/*
 * Exercises activity discussions. Both users join the first discussion of their show through
 * joinShowQz, logging in in turn, and then one sends in it while the other logs in to receive. The
 * red-packet test gives the sender money on sServer and sends a group packet through the chat's
 * plugin. The other member then grabs it, and both balances are checked.
 */
package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.widget.EditText;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;

/** Joining an activity's discussion and chatting in it. */
public class QzChatTest extends ImJobTest {

	@Test
	public void joinedMembersChatInTheDiscussion() throws Exception {
		String[] a = newUser("Quin");
		String[] b = newUser("Quen");
		// b joins first, so he is already a member when a sends; login switches the one logged-in
		// user.
		login(b);
		joinShowQz();
		login(a);
		QzListActivity list = joinShowQz();
		QzListAdapter qzs = ReflectionHelpers.getField(list, "mActivityQzListAdapter");
		list.onListItemClick(null, qzs.getItem(0), 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(BFMDiscusionChatActivity.class.getName(), next.getComponent().getClassName());
		String qzId = next.getStringExtra("id");
		BFMDiscusionChatActivity chat = open(BFMDiscusionChatActivity.class, next);
		// sendAndReceive logs b in and returns his copy, whose sender must be a.
		assertEquals(a[0], sendAndReceive(chat, qzId, "hello qz", b).getUserId());
	}

	@Test
	public void groupRedPacketSentInTheDiscussionIsGrabbed() throws Exception {
		final String[] a = newUser("Rich");
		final String[] b = newUser("Lucky");
		login(b);
		joinShowQz();
		login(a);
		sServer.userByPhone(a[1]).yMoney = 1000;
		QzListActivity list = joinShowQz();
		list.onListItemClick(null, ((QzListAdapter) ReflectionHelpers.getField(list, "mActivityQzListAdapter")).getItem(0), 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		String qzId = next.getStringExtra("id");
		final BFMDiscusionChatActivity chat = open(BFMDiscusionChatActivity.class, next);
		// The plugin's memberCount is loaded asynchronously, so the wait runs until it is set
		// before the plugin is tapped. mYunBiNum on the send screen is awaited the same way.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mGroupRedpacketsSendPlugin"), "memberCount") != null;
			}
		});
		tapPlugin(chat, R.string.im_chat_send_plugin_group_redpackets);
		Intent send = shadowOf(chat).getNextStartedActivity();
		final SendGroupRedpacketsActivity red = open(SendGroupRedpacketsActivity.class, send);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(red, "mYunBiNum") != null;
			}
		});
		((EditText) red.findViewById(R.id.et_red_num)).setText("2");
		((EditText) red.findViewById(R.id.et_red_money)).setText("300");
		// Two packets sharing 300, taken from a balance of 1000, leave 1000 - 300 = 700 once the
		// send screen finishes.
		red.findViewById(R.id.tv_commit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return red.isFinishing();
			}
		});
		assertEquals(700, sServer.userByPhone(a[1]).yMoney);

		login(b);
		XMessage packet = waitForMessage(qzId, Constant.XMessage_TYPE_GroupRedpackets);
		BFMDiscusionChatActivity bChat = open(BFMDiscusionChatActivity.class, 3, qzId, null, null);
		// Clicking the packet in b's copy of the chat starts the grab screen, and the grab shows
		// on the server as b's balance rising.
		bChat.onViewClicked(packet, 0);
		final GroupRedpacketsActivity grab = open(GroupRedpacketsActivity.class, shadowOf(bChat).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sServer.userByPhone(b[1]).yMoney > 0;
			}
		});
		// The assert expects b's share of the 300 to be above 0 and below 300.
		assertTrue(sServer.userByPhone(b[1]).yMoney > 0 && sServer.userByPhone(b[1]).yMoney < 300);
	}
}
