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
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.FriendVerifyActivity;
import com.garbenor.bfm.ui.user.UserDetailActivity;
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

	/** a asks b to be friends on b's profile, b accepts in the verify list; b ends logged in, a friend of b's. */
	protected void befriend(final String[] a, String[] b) throws Exception {
		login(a);
		UserDetailActivity detail = open(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", b[0]));
		detail.findViewById(R.id.viewMiddle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etMessage)).setText("hi");
		dialog.findViewById(R.id.btnOK).performClick();
		waitForMessage("friendverify", XMessage.TYPE_TEXT);

		login(b);
		FriendVerifyActivity verify = open(FriendVerifyActivity.class, 4, "friendverify", "Verify", null);
		final ListView list = (ListView) verify.findViewById(R.id.imui_lvChat);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		final XMessage row = (XMessage) list.getAdapter().getItem(0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tvStatus).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "4".equals(row.getExtString());
			}
		});
		// his subscription is approved when he is online again, then b's in turn
		login(a);
		login(b);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().isFriend(a[0]);
			}
		});
		assertTrue(IMKernel.getInstance().isFriend(a[0]));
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

	/** The stored message of the chat with the id once it is sent (or failed), else null. */
	protected static XMessage waitForSent(final String chatId, final String msgId) throws Exception {
		final XMessage[] found = new XMessage[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (XMessage xm : MessageBaseRunner.readMessages(chatId, 0, 50)) {
					if (xm.getId().equals(msgId) && xm.isSended()) {
						found[0] = xm;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The first stored message of the type in the chat, waiting for it to come in. */
	protected static XMessage waitForMessage(final String chatId, final int type) throws Exception {
		final XMessage[] found = new XMessage[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (XMessage xm : MessageBaseRunner.readMessages(chatId, 0, 50)) {
					if (xm.getType() == type) {
						found[0] = xm;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
