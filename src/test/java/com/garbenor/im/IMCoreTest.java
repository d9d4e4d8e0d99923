/*
 * Runs the IM core against a real XMPP server that is started once for the class. Only one user is
 * logged in at a time, so a message or subscription request waits on the server until its
 * recipient logs in. Tests drive the core through AndroidEventManager events, saving a message
 * with DB_SaveMessage before IM_SendMessage. They then poll the message store, the recent chats or
 * the Smack roster every 100 ms for up to 60 seconds.
 */
package com.garbenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The IM core against a real prosody: users log in one after the other (one user per app), so
 * what one sends waits on the server until the other logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IMTestApplication.class)
public class IMCoreTest extends ProsodyTestBase {

	/**
	 * Creates every account the tests log in with, each with password pw, and points the IM login
	 * at this server through system properties.
	 */
	@BeforeClass
	public static void startServers() throws Exception{
		startProsody("a1", "b1", "a2", "b2", "a3");
	}

	/**
	 * Polls the current user's store for a message in the chat with matching content. A null
	 * content takes the first message read, and null is returned once 60 seconds pass.
	 */
	private static XMessage waitForMessage(String chatId,String content) throws Exception{
		long end = System.currentTimeMillis() + 60000;
		while(System.currentTimeMillis() < end){
			for(XMessage xm : MessageBaseRunner.readMessages(chatId, 0, 20)){
				if(content == null || content.equals(xm.getContent())){
					return xm;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Builds an outgoing single-chat text; the fresh id lets the receiver's copy be matched to it.
	 */
	private static XMessage newTextMessage(String to,String text){
		XMessage xm = new XMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		xm.setFromType(XMessage.FROMTYPE_SINGLE);
		xm.setFromSelf(true);
		xm.setUserId(to);
		xm.setContent(text);
		xm.setSendTime(System.currentTimeMillis());
		return xm;
	}

	@Test
	public void textMessageReachesBothStores() throws Exception{
		login("a1");
		XMessage xm = newTextMessage("b1", "hello b1");
		AndroidEventManager em = AndroidEventManager.getInstance();
		// The send is expected to mark this stored row as sent, and the store read below checks
		// that.
		em.runEvent(EventCode.DB_SaveMessage, xm);
		assertTrue(em.runEvent(EventCode.IM_SendMessage, xm).isSuccess());
		XMessage sent = waitForMessage("b1", "hello b1");
		assertTrue(sent.isSended() && sent.isSendSuccess() && sent.isFromSelf());

		// Logging b1 in logs a1 out; the held message is then delivered and stored on b1's side
		// under chat a1.
		login("b1");
		XMessage received = waitForMessage("a1", "hello b1");
		assertNotNull(received);
		assertEquals(xm.getId(), received.getId());
		assertEquals("a1", received.getUserId());
		// the nick attribute of <message> came through the server
		assertEquals("a1", received.getUserName());
		assertFalse(received.isFromSelf());
		assertTrue(received.getSendTime() <= System.currentTimeMillis());
		// and made the recent chat of a1, unread
		RecentChat rc = null;
		// Waits up to 50 × 100 ms, since the recent chat is made after the message is stored.
		for(int i = 0; i < 50 && rc == null; ++i){
			Thread.sleep(100);
			rc = RecentChatManager.getInstance().getRecentChat("a1");
		}
		assertEquals("hello b1", rc.getContent());
		assertEquals(1, rc.getUnreadMessageCount());
	}

	@Test
	public void friendRequestAndConfirmChangeBothRosters() throws Exception{
		login("a2");
		assertTrue(AndroidEventManager.getInstance().runEvent(EventCode.IM_AddFriendVerify, "b2", "I am a2").isSuccess());

		XIMSystem b = login("b2");
		// On b2's side the request shows up as a message in the chat friendverify, with the
		// requester as its user id.
		XMessage verify = waitForMessage("friendverify", "I am a2");
		assertNotNull(verify);
		assertEquals("a2", verify.getUserId());
		assertTrue(AndroidEventManager.getInstance().runEvent(EventCode.IM_AddFriendConfirm, "a2").isSuccess());
		// After the confirm, b2 has an entry for a2 that is not yet of type both, because a2 has
		// not answered.
		assertNotNull(waitForRosterEntry(b, "a2@im.example", false));

		XIMSystem a = login("a2");
		// b2 approved a2's request, a2 approves b2's subscription
		assertNotNull(waitForRosterEntry(a, "b2@im.example", true));
		b = login("b2");
		assertNotNull(waitForRosterEntry(b, "a2@im.example", true));
	}

	/**
	 * Reads the roster of the given system's Smack connection. With both false any entry for the
	 * jid will do; otherwise only one of type both counts. Returns null after 60 seconds.
	 */
	private static RosterEntry waitForRosterEntry(XIMSystem system,String jid,boolean both) throws Exception{
		long end = System.currentTimeMillis() + 60000;
		while(System.currentTimeMillis() < end){
			RosterEntry e = system.mConnection.getRoster().getEntry(jid);
			if(e != null && (!both || e.getType() == RosterPacket.ItemType.both)){
				return e;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void lostConnectionIsMadeAgain() throws Exception{
		XIMSystem system = login("a3");
		Connection lost = system.mConnection;
		// Closing the private socket of the Smack connection drops the link without a logout, as a
		// network loss would.
		Field f = XMPPConnection.class.getDeclaredField("socket");
		f.setAccessible(true);
		((Socket)f.get(lost)).close();
		long end = System.currentTimeMillis() + 60000;
		// Waits until the system has swapped in a new connection object and the kernel reports it
		// usable again.
		while(System.currentTimeMillis() < end && (system.mConnection == lost || !IMKernel.isIMConnectionAvailable())){
			Thread.sleep(100);
		}
		assertTrue(system.mConnection != lost && IMKernel.isIMConnectionAvailable());
	}

	@Test
	public void offlineSendIsStoredAsFailed() throws Exception{
		XMessage xm = newTextMessage("b1", "nobody hears");
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.runEvent(EventCode.DB_SaveMessage, xm);
		// No one logs in during this test, so the connection is down.
		assertFalse(IMKernel.isIMConnectionAvailable());
		assertFalse(em.runEvent(EventCode.IM_SendMessage, xm).isSuccess());
		// The failed send is expected to mark the one saved row as sent but unsuccessful, rather
		// than add a second row.
		List<XMessage> stored = MessageBaseRunner.readMessages("b1", 0, 10);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isSended());
		assertFalse(stored.get(0).isSendSuccess());
	}
}
