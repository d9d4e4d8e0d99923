package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.garbenor.bfm.R;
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

	@Test
	public void cameraPhotoIsUploadedThenReachesTheFriend() throws Exception {
		String[] a = newUser("Ann");
		String[] b = newUser("Ben");
		befriend(a, b);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Ann", null);
		tapPlugin(chat, R.string.photograph);
		takePhoto(chat);
		List<XMessage> list = shown(chat);
		assertEquals(XMessage.TYPE_PHOTO, list.get(list.size() - 1).getType());
		XMessage sent = waitForSent(a[0], list.get(list.size() - 1).getId());
		assertTrue(sent.isSendSuccess());
		assertTrue(sent.getUrl(), sent.getUrl().startsWith(sServer.getUrlPrefix().replace("/bfmapi", "")));

		login(a);
		XMessage got = waitForMessage(b[0], XMessage.TYPE_PHOTO);
		assertEquals(sent.getUrl(), got.getUrl());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		String[] a = newUser("Amy");
		login(a);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, "10", "Nobody", null);
		send(chat, "   ");
		assertEquals(0, shown(chat).size());
	}
}
