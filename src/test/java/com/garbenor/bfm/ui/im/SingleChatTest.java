package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.garbenor.im.XMessage;

/** One-to-one chat between two users (jobs 38–43). */
public class SingleChatTest extends ImJobTest {

	@Test
	public void textWithExpressionReachesThePeer() throws Exception {
		String[] a = newUser("Alice");
		String[] b = newUser("Bob");
		login(a);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, b[0], "Bob", null);
		send(chat, "hi [smile]");
		List<XMessage> list = shown(chat);
		assertEquals(1, list.size());
		XMessage sent = waitForSent(b[0], list.get(0).getId());
		assertNotNull(sent);
		assertTrue(sent.isSendSuccess());

		login(b);
		XMessage got = waitForMessage(a[0], XMessage.TYPE_TEXT);
		assertNotNull(got);
		assertEquals("hi [smile]", got.getContent());
	}
}
