/*
 * Checks two official rows of the recent-chat list. After sServer posts a notice or recommends
 * users, the test waits for the "notice_" or "userpush_" row to count unread messages. It then
 * opens that row's list screen and waits for the adapter to fill. Opening the notice list must
 * clear its unread count.
 */
package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;

/** The official rows of the recent-chat list and the lists they open. */
public class OfficialListsTest extends ImJobTest {

	@Test
	public void noticeComesAsUnreadRowThatItsListClears() throws Exception {
		String[] a = newUser("Reader");
		login(a);
		sServer.postNotice("Opening day", "The season starts today.", 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecentChat rc = RecentChatManager.getInstance().getRecentChat("notice_");
				return rc != null && rc.getUnreadMessageCount() > 0;
			}
		});
		// There is exactly one unread message, the one notice posted.
		assertEquals(1, RecentChatManager.getInstance().getRecentChat("notice_").getUnreadMessageCount());

		NoticeListActivity list = open(NoticeListActivity.class, 51, "notice_", null, null);
		final SetBaseAdapter<?> adapter = list.mNoticeAdapter;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter.getCount() > 0;
			}
		});
		assertEquals("Opening day", ((Notice) adapter.getItem(0)).title);
		// Opening the list resets the row's unread count to 0.
		assertEquals(0, RecentChatManager.getInstance().getRecentChat("notice_").getUnreadMessageCount());
	}

	@Test
	public void recommendedUsersListTheOthers() throws Exception {
		// other is created before the recommendation, so it exists to be recommended.
		String[] other = newUser("Other");
		String[] a = newUser("Looker");
		login(a);
		sServer.recommendUsers();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecentChat rc = RecentChatManager.getInstance().getRecentChat("userpush_");
				return rc != null && rc.getUnreadMessageCount() > 0;
			}
		});
		assertEquals(1, RecentChatManager.getInstance().getRecentChat("userpush_").getUnreadMessageCount());
		UserPushListActivity list = open(UserPushListActivity.class, 53, "userpush_", null, null);
		final SetBaseAdapter<?> adapter = list.mListAdapter;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter.getCount() > 0;
			}
		});
		boolean found = false;
		for (int i = 0; i < adapter.getCount(); i++) {
			// The loop accepts other at any position among the recommended users.
			found |= other[0].equals(((UserPush) adapter.getItem(i)).getId());
		}
		assertTrue(found);
	}
}
