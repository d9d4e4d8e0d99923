/*
 * Checks the official rows of the recent-chat list end to end. A server call or a match entry
 * produces a message, and waitForUnread waits for the matching row ("comment_", "friend_") to
 * count it unread. The list screen opened for that row must show the item and open the right
 * screen. enter posts a match entry and reads back the work id, and waitForItems waits for an
 * adapter to fill. tapCard and tapRow tap share cards in a chat or a share list and return the id
 * the opened screen was given.
 */
package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.ui.video.model.VideoComment;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.BaseChatActivity;

/** The notice rows of the recent chats and what they open: comments, contacts found, official cards. */
public class ImListsTest extends ImJobTest {

	/**
	 * Returns seconds since the epoch, the unit addMatch takes. For example, now() - 60 to now() +
	 * 86400 is a match that began a minute ago and ends a day later.
	 */
	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** user enters a work in the match (as the join screens send it); the work's id. */
	private static String enter(String[] user, String match, String name) throws Exception {
		// The entry is posted to /activity/apply, and then the user's works are read from
		// /user/production to find the new work's id.
		post("/activity/apply", "user=" + user[0] + "&activity=" + match + "&name=" + name
				+ "&manifesto=Hear+me&pic_arr=http://x/w.jpg");
		// The regex takes the first "production_id" value made of word characters. If nothing
		// matches, group(1) throws IllegalStateException and the test fails there.
		Matcher m = Pattern.compile("\"production_id\"\\s*:\\s*\"(\\w+)").matcher(
				post("/user/production", "user=" + user[0] + "&buser=" + user[0]));
		m.find();
		return m.group(1);
	}

	private static void waitForUnread(final String rowId) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The row may not exist yet, hence the null check; the wait ends once the row
				// counts at least one unread message.
				RecentChat rc = RecentChatManager.getInstance().getRecentChat(rowId);
				return rc != null && rc.getUnreadMessageCount() > 0;
			}
		});
		assertNotNull("row " + rowId, RecentChatManager.getInstance().getRecentChat(rowId));
	}

	private static void waitForItems(final SetBaseAdapter<?> adapter) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter.getCount() > 0;
			}
		});
	}

	@Test
	public void commentOnMyWorkComesAsRowAndIsAnswered() throws Exception {
		final String[] maker = newUser("Maker");
		String[] critic = newUser("Critic");
		// The maker enters a running match, and the comment is posted as the critic while the
		// maker is logged in, so it reaches him as a "comment_" row.
		final String work = enter(maker, sServer.addMatch("Comment cup", "", "", now() - 60, now() + 86400), "Song");
		login(maker);
		post("/production/postcomm", "user=" + critic[0] + "&pro_id=" + work + "&content=Nice+song");
		waitForUnread("comment_");

		// Opening the list must load the comment and reset the row's unread count to 0.
		CommentListActivity list = open(CommentListActivity.class, 52, "comment_", null, null);
		waitForItems(list.mVideoCommentAdapter);
		VideoComment c = (VideoComment) list.mVideoCommentAdapter.getItem(0);
		assertEquals("Nice song", c.content);
		assertEquals(0, RecentChatManager.getInstance().getRecentChat("comment_").getUnreadMessageCount());

		// blank: not sent
		reply(list, "   ");
		assertEquals(list.getString(R.string.video_toast_null_comment), ShadowToast.getTextOfLatestToast());
		// Sending is asynchronous, so the server's comment list for the work is polled until the
		// reply shows up.
		reply(list, "Thanks");
		final String comments = "/production/comm";
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return post(comments, "user=" + maker[0] + "&pro_id=" + work).contains("Thanks");
			}
		});
		// the critic's comment and the reply to him, nothing blank
		String all = post(comments, "user=" + maker[0] + "&pro_id=" + work);
		// Splitting on a key yields one piece more than its occurrences. Three pieces mean two
		// comments, and two pieces on the critic's reply_uid mean one reply to him, so the blank
		// reply was never stored.
		assertEquals(all, 3, all.split("\"content\"").length);
		assertEquals(all, 2, all.split("\"reply_uid\":\"" + critic[0]).length);
	}

	@Test
	public void contactsFoundComeAsRowThatListsThem() throws Exception {
		String[] friend = newUser("Pal");
		String[] me = newUser("Seeker");
		login(me);
		// the call screen's contact list checks the phone's numbers (/tel/check)
		post("/tel/check", "user=" + me[0] + "&phones=" + friend[1] + ",13700000001");
		waitForUnread("friend_");

		FindFriendListActivity list = open(FindFriendListActivity.class, 57, "friend_", null, null);
		waitForItems(list.mListAdapter);
		FindFriend found = (FindFriend) list.mListAdapter.getItem(0);
		// The friend is the only entry, and his row names the phone number he was found by,
		// formatted into im_find_friend_from.
		assertEquals(friend[0], found.getId());
		assertNotNull(findText(list.mListAdapter.getView(0, null, list.getListView()),
				list.getString(R.string.im_find_friend_from, friend[1])));
		assertEquals(1, list.mListAdapter.getCount());
	}

	@Test
	public void officialCardsOfANewMatchAndWorkInMyCityOpenThemInTheChatAndTheShareLists() throws Exception {
		// The time suffix gives each run its own city, so matches from earlier runs share no city
		// with this user.
		String city = "Cardtown" + now();
		String[] me = newUser("Local");
		String[] entrant = newUser("Singer");
		post("/user/updata", "user=" + me[0] + "&city=" + city);
		login(me);
		String match = sServer.addMatch("City cup", city, "", now() - 60, now() + 86400);
		String work = enter(entrant, match, "Tune");
		// The wait for the work card, entered after the match, comes before the chat opens, so the
		// chat's list can hold both cards.
		waitForMessage("man_1", Constant.XMessage_TYPE_WorkShare);

		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, "man_1", "Official", null);
		// Each card opens its detail screen with the match or the work id.
		assertEquals(match, tapCard(chat, Constant.XMessage_TYPE_EventShare, MatchDetailActivity.class));
		assertEquals(work, tapCard(chat, Constant.XMessage_TYPE_WorkShare, VideoDetailActivity.class));
		// the share lists, which nothing opens, started with the official chat's id
		assertEquals(match, tapRow(EventShareListActivity.class, Constant.XMessage_TYPE_EventShare, "City cup", MatchDetailActivity.class));
		assertEquals(work, tapRow(WorkShareListActivity.class, Constant.XMessage_TYPE_WorkShare, "Tune", VideoDetailActivity.class));
	}

	/** Starts the share list with the official chat's id, finds the card of the type with the name, taps its row; the id the screen it opens is given. */
	private <T extends BaseChatActivity> String tapRow(Class<T> c, int type, String name, Class<?> opens) {
		// The share list is opened with the official chat's id "man_1" and scanned for the first
		// message of the type. Its row must show the name before it gets an item click.
		T list = open(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", "man_1"));
		ListView lv = (ListView) list.findViewById(R.id.imui_lvChat);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof XMessage && ((XMessage) a.getItem(i)).getType() == type) {
				View row = a.getView(i, null, lv);
				assertNotNull(findText(row, name));
				lv.performItemClick(row, i, a.getItemId(i));
				Intent next = shadowOf(list).getNextStartedActivity();
				assertEquals(opens.getName(), next.getComponent().getClassName());
				return next.getStringExtra("id");
			}
		}
		// This is reached only when no message of the type is listed.
		throw new AssertionError("no card " + type + " in " + c.getSimpleName());
	}

	/** Taps the card of the type in the chat; the id the screen it opens is given. */
	private static String tapCard(BFMSingleChatActivity chat, int type, Class<?> opens) {
		ListView lv = (ListView) chat.findViewById(R.id.imui_lvChat);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof XMessage && ((XMessage) a.getItem(i)).getType() == type) {
				// Cards respond to a click on viewParent inside the row, not to a list item click.
				a.getView(i, null, lv).findViewById(R.id.viewParent).performClick();
				Intent next = shadowOf(chat).getNextStartedActivity();
				assertEquals(opens.getName(), next.getComponent().getClassName());
				return next.getStringExtra("id");
			}
		}
		throw new AssertionError("no card " + type);
	}

	/** Taps the first comment, picks "reply" in the sheet, types the text and sends it. */
	private static void reply(CommentListActivity list, String text) {
		ListView lv = list.getListView();
		// The first row that has ll_root is tapped, and rows without it are skipped.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv).findViewById(R.id.ll_root);
			if (row != null) {
				row.performClick();
				break;
			}
		}
		// Idling the main looper lets the sheet show before its reply entry is looked up, and
		// again before the edit box is used.
		shadowOf(Looper.getMainLooper()).idle();
		findText(list.getWindow().getDecorView(), list.getString(R.string.im_comment_list_re)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) list.findViewById(R.id.etTalk)).setText(text);
		list.findViewById(R.id.btnSend).performClick();
	}
}
