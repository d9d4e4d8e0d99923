/*
 * Writes one recent chat to the database and maps its activity type 1 to a blank ChatPage. The
 * test then checks three things: the list row's content and unread badge, the intent a row tap
 * starts, and the friend-circle marker that should appear after LOCAL_FriendCircleNewShare is
 * pushed.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.ui.ActivityType;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class RecentChatTabActivityTest {

	public static class ChatPage extends Activity {
	}

	@Test
	public void listsTheRecentChatsAndOpensOne() throws Exception {
		// "u42" is the chat's id and comes back as the "id" extra of the started intent.
		RecentChat rc = new RecentChat("u42");
		rc.setName("Ann");
		rc.setContent("see you");
		rc.setActivityType(1);
		rc.setTime(System.currentTimeMillis());
		// Stored before the activity is built, so the list already holds the row when setup ends.
		XDB.getInstance().updateOrInsert(rc, true);
		// The tap starts whatever class is registered for the chat's activity type, here 1 mapped
		// to ChatPage.
		ActivityType.registerActivityClassName(1, ChatPage.class.getName());

		RecentChatTabActivity a = Robolectric.buildActivity(RecentChatTabActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.appshell_recentchat_list);
		assertEquals(1, lv.getAdapter().getCount());
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("see you", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		// No unread count was set on the chat, so the unread badge is expected GONE.
		assertEquals(android.view.View.GONE, row.findViewById(R.id.tvUnread).getVisibility());

		lv.performItemClick(row, 0, 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatPage.class.getName(), started.getComponent().getClassName());
		assertEquals("u42", started.getStringExtra("id"));

		// After the push, the test drains the main looper with 10 ms real sleeps for up to 60 s,
		// until the marker becomes visible.
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_FriendCircleNewShare);
		long end = System.currentTimeMillis() + 60000;
		while (a.findViewById(R.id.appshell_recentchat_fc_new).getVisibility() != android.view.View.VISIBLE
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.appshell_recentchat_fc_new).getVisibility());
	}
}
