package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;

/** Base of the chat job tests: users on the stand-in server and prosody, one logged in at a time. */
public abstract class ImJobTest extends AppTest {

	/** Logs the user in on the password login screen (after a logout) and waits for the IM link. */
	protected void login(String[] user) throws Exception {
		closeScreens();
		IMKernel.logout();
		assertEquals(user[0], loginAs(user[1], user[2]));
		waitForCard(user[0]);
		assertTrue("IM login " + user[0], IMKernel.isIMConnectionAvailable());
		closeScreens();
	}

	/** Joins the first activity discussion of the user's show on the discussion list; returns the list screen. */
	protected QzListActivity joinShowQz() throws Exception {
		final QzListActivity list = open(QzListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				QzListActivity.class).putExtra("id", BUtils.getLocalUser().xiushang_activity_id));
		final QzListAdapter qzs = ReflectionHelpers.getField(list, "mActivityQzListAdapter");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return qzs.getCount() > 0;
			}
		});
		QzList qz = (QzList) qzs.getItem(0);
		if (!"1".equals(qz.is_member)) {
			list.onListItemClick(null, qz, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "1".equals(((QzList) qzs.getItem(0)).is_member);
				}
			});
		}
		assertEquals("1", ((QzList) qzs.getItem(0)).is_member);
		return list;
	}

	/** Opens a screen with the intent the app builds for an activity type, as launchChatActivity does. */
	protected <T extends Activity> T open(Class<T> c, int type, String id, String name, Bundle extras) {
		Intent intent = ActivityType.createIntent(RuntimeEnvironment.getApplication(), type);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		return open(c, intent);
	}

	protected static List<XMessage> shown(ChatActivity a) {
		List<XMessage> list = new ArrayList<XMessage>();
		ListAdapter la = ((ListView) a.findViewById(R.id.imui_lvChat)).getAdapter();
		if (la instanceof HeaderViewListAdapter) {
			la = ((HeaderViewListAdapter) la).getWrappedAdapter();
		}
		for (XMessage m : ((IMMessageAdapter) la).getAllItem()) {
			if (!TimeViewProvider.isTimeMessage(m)) {
				list.add(m);
			}
		}
		return list;
	}

	/** Taps the send plugin of the "+" panel that has the name. */
	protected static void tapPlugin(ChatActivity a, int nameResId) {
		String name = a.getString(nameResId);
		List<SendPlugin> plugins = ReflectionHelpers.getField(a.findViewById(R.id.imui_chatEditView), "mSendPlugins");
		for (SendPlugin sp : plugins) {
			if (name.equals(sp.getName())) {
				a.onSendPlugin(sp);
				return;
			}
		}
		throw new AssertionError("no plugin " + name);
	}

	/** Types the text into the chat's edit box and taps send. */
	protected static void send(ChatActivity a, String text) {
		((XChatEditView) a.findViewById(R.id.imui_chatEditView)).getEditText().setText(text);
		a.findViewById(R.id.btnSend).performClick();
	}

	/** Sends the text in the chat; once it is sent, the receiver logs in and gets it: that message. */
	protected XMessage sendAndReceive(ChatActivity chat, String chatId, String text, String[] receiver) throws Exception {
		send(chat, text);
		XMessage sent = waitForSent(chatId, shown(chat).get(shown(chat).size() - 1).getId());
		assertTrue(sent.isSendSuccess());
		login(receiver);
		XMessage got = waitForMessage(chatId, XMessage.TYPE_TEXT);
		assertEquals(text, got.getContent());
		return got;
	}

	/** The stored message of the chat with the id once it is sent (or failed), else null. */
	protected static XMessage waitForSent(String chatId, String msgId) throws Exception {
		return waitForStored(chatId, msgId, -1);
	}

	/** The first stored message of the type in the chat, waiting for it to come in. */
	protected static XMessage waitForMessage(String chatId, int type) throws Exception {
		return waitForStored(chatId, null, type);
	}

	/** The stored message with the id once sent, or (no id) the last one of the type, waiting for it. */
	private static XMessage waitForStored(final String chatId, final String msgId, final int type) throws Exception {
		final XMessage[] found = new XMessage[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (XMessage xm : MessageBaseRunner.readMessages(chatId, 0, 50)) {
					if (msgId != null ? xm.getId().equals(msgId) && xm.isSended() : xm.getType() == type) {
						found[0] = xm;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
