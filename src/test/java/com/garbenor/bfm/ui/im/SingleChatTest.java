package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.extention.blacklist.BlackListPlugin;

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

	@Test
	public void chatInfoBlacklistsThePeerAndClearsTheHistory() throws Exception {
		String[] a = newUser("Amos");
		String[] b = newUser("Bess");
		login(b);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Amos", null);
		send(chat, "before the block");
		waitForSent(a[0], shown(chat).get(0).getId());
		((View) ReflectionHelpers.getField(chat, "mViewTitleRight")).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(SingleChatInfoActivity.class.getName(), next.getComponent().getClassName());
		SingleChatInfoActivity info = open(SingleChatInfoActivity.class, next);

		InfoItemAdapter rows = ReflectionHelpers.getField(info, "mInfoItemAdapter");
		rows.getView(0, null, new FrameLayout(info)).findViewById(R.id.tb).performClick();
		final String peer = a[0];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BlackListPlugin.getInterface().isInBlackList(peer);
			}
		});
		assertTrue(BlackListPlugin.getInterface().isInBlackList(peer));

		info.onItemClick(null, rows.getItem(1), null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MessageBaseRunner.readMessages(peer, 0, 10).isEmpty();
			}
		});
		assertEquals(0, MessageBaseRunner.readMessages(peer, 0, 10).size());
		assertTrue(AndroidEventManager.getInstance().runEvent(BlackListPlugin.IM_DeleteBlackList, peer).isSuccess());
	}
}
