/*
 * Saves a message from x9 and passes it to HandleRecentChat so that x9 gets a recent chat. It then
 * checks, through the plugin's events, that blacklisting x9 marks it, lists it and drops its
 * recent chat, and that deleting it unmarks it. No login or server is involved.
 */
package com.garbenor.im.extention.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMTestApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChatManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = IMTestApplication.class)
public class BlackListPluginTest {

	@Test
	public void blacklistingRemovesTheRecentChat() throws Exception{
		AndroidEventManager em = AndroidEventManager.getInstance();
		XMessage xm = new XMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		xm.setUserId("x9");
		xm.setContent("hi");
		em.runEvent(EventCode.DB_SaveMessage, xm);
		em.runEvent(EventCode.HandleRecentChat, xm);
		assertNotNull(RecentChatManager.getInstance().getRecentChat("x9"));

		assertTrue(em.runEvent(BlackListPlugin.IM_AddBlackList, "x9").isSuccess());
		assertTrue(BlackListPlugin.getInterface().isInBlackList("x9"));
		// The blacklist comes back as a return parameter, picked out by its type, List.
		List<?> ids = em.runEvent(BlackListPlugin.IM_GetBlackList).findReturnParam(List.class);
		// x9 is the only id added in this test.
		assertEquals(1, ids.size());
		assertNull(RecentChatManager.getInstance().getRecentChat("x9"));

		assertTrue(em.runEvent(BlackListPlugin.IM_DeleteBlackList, "x9").isSuccess());
		assertFalse(BlackListPlugin.getInterface().isInBlackList("x9"));
	}
}
