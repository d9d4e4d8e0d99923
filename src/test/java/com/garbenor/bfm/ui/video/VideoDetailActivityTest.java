/*
 * Drives the detail screen of another user's entry in the running match, and the owner's own
 * entry, through Robolectric and checks each outcome against the test server. Most tests start
 * with othersEntry, which registers an owner and posts a picture entry, then log in and open the
 * screen with open(pid); open waits until the screen holds its loaded detail. Taps go through
 * Screens, and new screens are read with next; results are confirmed by calling the server's
 * production, activity and user endpoints, either as the owner or through api. The instance fields
 * hold the owner, their name and the entry id, so othersEntry must run before any test reads them.
 */
package com.garbenor.bfm.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.JoinPhotoActivity;
import com.garbenor.bfm.ui.user.GiftItemAdapter;
import com.garbenor.bfm.ui.user.SendGiftActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;

/** The production jobs on someone else's entry in the running match. */
public class VideoDetailActivityTest extends AppTest {

	private OtherUser mOwner;
	private String mOwnerName;
	private String mPid;

	/** Another user joins the running match with a picture entry. */
	private void othersEntry() throws Exception {
		String phone = newPhone();
		// The name ends with the phone number from its eighth character on, so each registered
		// owner's name follows the number newPhone gave.
		mOwnerName = "Owner" + phone.substring(7);
		mOwner = OtherUser.register(phone, mOwnerName);
		// joinWithPictures returns the production id, which every later detail, vote and comment
		// call is keyed on.
		mPid = mOwner.joinWithPictures("Summer song", sServer.getUrlPrefix() + "/files/none.jpg");
	}

	/**
	 * Opens the detail screen for production pid and returns once it holds its loaded detail.
	 */
	static VideoDetailActivity open(String pid) throws Exception {
		final VideoDetailActivity a = open(VideoDetailActivity.class,
				new Intent().putExtra("id", pid));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// mVideoDetail is read by reflection; it turns non-null once the detail request
				// has come back and the screen can be inspected.
				return ReflectionHelpers.getField(a, "mVideoDetail") != null;
			}
		});
		// Gives a named failure should the wait end with the detail still unloaded.
		assertNotNull("detail loaded", ReflectionHelpers.getField(a, "mVideoDetail"));
		// Clears the screens started while loading, so a later next() returns the one started by
		// the test's own tap.
		forgetStartedScreens();
		return a;
	}

	/**
	 * The owner must register and post before login, so the session ends up as the viewer and not
	 * as the owner.
	 */
	private VideoDetailActivity openOthersEntry() throws Exception {
		othersEntry();
		login();
		return open(mPid);
	}

	/** Types into the comment bar and sends it. */
	public static void sendComment(Activity a, String text) {
		// The comment bar is an included layout, so its text field and send button are looked up
		// inside it rather than on the activity.
		View bar = a.findViewById(R.id.et_video_comment);
		((EditText) bar.findViewById(R.id.etTalk)).setText(text);
		bar.findViewById(R.id.btnSend).performClick();
	}

	/**
	 * Reads from this activity's shadow rather than the application's, as Screens.next does, so
	 * only screens this detail screen started count.
	 */
	private Intent next(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("a screen was opened", i);
		return i;
	}

	@Test
	public void showsTheEntryItsOwnerAndMatch() throws Exception {
		VideoDetailActivity a = openOthersEntry();
		// The title bar shows the entry's name, while the list shows the vote row, the owner's row
		// and the match's row.
		assertEquals("Summer song", a.getTextViewTitle().getText().toString());
		assertTrue(Screens.shows(a.getListView(), "Vote for Summer song"));
		assertTrue(Screens.shows(a.getListView(), mOwnerName));
		assertTrue(Screens.shows(a.getListView(), "Summer singing contest"));
		// The tab bar shows on someone else's entry; theOwnerResubmitsTheEntry expects it hidden
		// on one's own.
		assertEquals(View.VISIBLE, a.findViewById(R.id.viewTab).getVisibility());
	}

	@Test
	public void aVoteCountsOnceAndLocksTheTab() throws Exception {
		final VideoDetailActivity a = openOthersEntry();
		a.findViewById(R.id.view_vote_popular).performClick();
		waitForToast(a.getString(R.string.video_vote_success));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A successful vote makes the vote button unclickable; the label switching to the
				// voted text is checked next.
				return !a.findViewById(R.id.view_vote_popular).isClickable();
			}
		});
		assertEquals(a.getString(R.string.video_info_btn_voted),
				((TextView) a.findViewById(R.id.tv_vote_popular)).getText().toString());
		// Read back as the owner, the count is "1" and the first voter is the logged-in user.
		JSONObject det = mOwner.post("/production/det", "id", mPid);
		assertEquals("1", det.getString("vote_nub"));
		assertEquals(IMKernel.getLocalUser(), det.getJSONArray("uservotelist").getJSONObject(0).getString("user_id"));
	}

	/** The server refuses a second vote and the screen says why. */
	@Test
	public void aRefusedVoteShowsTheServersMessage() throws Exception {
		VideoDetailActivity a = openOthersEntry();
		// Votes once through the API, so the tap below is the second vote from the same user and
		// the server refuses it.
		api(IMKernel.getLocalUser(), "/production/vote", "production_id", mPid);
		a.findViewById(R.id.view_vote_popular).performClick();
		waitForToast("You have already voted for this entry");
		// The refused vote leaves the count at one.
		assertEquals("1", mOwner.post("/production/det", "id", mPid).getString("vote_nub"));
	}

	/** A comment, then a reply to the owner's comment. */
	@Test
	public void commentsAndRepliesAppearInOrder() throws Exception {
		othersEntry();
		// The owner's plain comment is posted before login; a reply_uid of "0" marks a comment
		// that replies to nobody, as the later checks show.
		mOwner.post("/production/postcomm", "pro_id", mPid, "content", "Thanks for listening", "reply_uid", "0");
		login();
		final VideoDetailActivity a = open(mPid);
		// Opens the comment bar on the detail screen.
		a.findViewById(R.id.view_comment).performClick();
		sendComment(a, "Lovely voice");
		waitForToast(a.getString(R.string.video_toast_comment_success));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(a.getListView(), "Lovely voice");
			}
		});
		// Tapping the owner's comment row makes the next send a reply to the owner.
		Screens.tapRow(a.getListView(), "Thanks for listening");
		sendComment(a, "You are welcome");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(a.getListView(), "You are welcome");
			}
		});
		JSONArray comm = mOwner.post("/production/det", "id", mPid).getJSONArray("comm");
		// The server lists comments newest first: index 0 is the reply carrying the owner's id,
		// and index 1 is the first, plain comment with "0".
		assertEquals("You are welcome", comm.getJSONObject(0).getString("content"));
		assertEquals(mOwner.id, comm.getJSONObject(0).getString("reply_uid"));
		assertEquals("Lovely voice", comm.getJSONObject(1).getString("content"));
		assertEquals("0", comm.getJSONObject(1).getString("reply_uid"));
	}

	/** A blank comment is not sent. */
	@Test
	public void aBlankCommentIsRefused() throws Exception {
		VideoDetailActivity a = openOthersEntry();
		a.findViewById(R.id.view_comment).performClick();
		sendComment(a, "   ");
		waitForToast(a.getString(R.string.video_toast_null_comment));
		// Nothing was sent, so the entry still has no comments.
		assertEquals(0, mOwner.post("/production/det", "id", mPid).getJSONArray("comm").length());
	}

	/** All comments of an entry, and a reply to one of them posted there; the next post is a plain comment. */
	@Test
	public void allCommentsListAndTakeANewOne() throws Exception {
		othersEntry();
		mOwner.post("/production/postcomm", "pro_id", mPid, "content", "First!", "reply_uid", "0");
		login();
		VideoDetailActivity d = open(mPid);
		// The comments section row's item is its title text, so clickItem finds it by that string.
		Screens.clickItem(d.getListView(), d.getString(R.string.video_label_comment));
		Intent i = next(d);
		assertEquals(VideoCommentAllActivity.class.getName(), i.getComponent().getClassName());
		final VideoCommentAllActivity a = open(VideoCommentAllActivity.class, i);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(a.getListView(), "First!");
			}
		});
		// The tap makes "Second" a reply to the owner; "Third", sent after it, checks that the
		// reply target does not carry over.
		Screens.tapRow(a.getListView(), "First!");
		sendComment(a, "Second");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(a.getListView(), "Second");
			}
		});
		sendComment(a, "Third");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(a.getListView(), "Third");
			}
		});
		// Three comments in all, newest first: "Third" has reply_uid "0" and "Second" has the
		// owner's id.
		JSONArray list = api(null, "/production/comm", "pro_id", mPid).getJSONArray("list");
		assertEquals(3, list.length());
		assertEquals("Third", list.getJSONObject(0).getString("content"));
		assertEquals("0", list.getJSONObject(0).getString("reply_uid"));
		assertEquals("Second", list.getJSONObject(1).getString("content"));
		assertEquals(mOwner.id, list.getJSONObject(1).getString("reply_uid"));
	}

	/** The voters and the gift senders of an entry. */
	@Test
	public void votersAndGiftSendersAreListed() throws Exception {
		othersEntry();
		String phone = newPhone();
		OtherUser fan = OtherUser.register(phone, "Fan" + phone.substring(7));
		// The fan votes and gives one of the first listed gifts to the owner for this entry, so
		// both the voter and the sender lists have one name to show.
		fan.post("/production/vote", "production_id", mPid);
		buyCoins(fan.id, 0);
		String gift = fan.post("/user/giftlist").getJSONArray("list").getJSONObject(0).getString("store_id");
		fan.post("/user/givegift", "buser_id", mOwner.id, "store_id", gift, "number", "1", "production_id", mPid);
		login();
		VideoDetailActivity d = open(mPid);

		Screens.clickItem(d.getListView(), d.getString(R.string.video_info_voter));
		Intent i = next(d);
		assertEquals(VoterListActivity.class.getName(), i.getComponent().getClassName());
		final VoterListActivity voters = open(VoterListActivity.class, i);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for any name starting with "Fan" to load, then checks the exact name.
				return Screens.shows(voters.getListView(), "Fan");
			}
		});
		assertTrue(Screens.shows(voters.getListView(), "Fan" + phone.substring(7)));

		// The detail screen is still open behind the voter list, so its next started screen is
		// read from it again.
		Screens.clickItem(d.getListView(), d.getString(R.string.userdetail_send_gift_people));
		i = next(d);
		assertEquals(VideoSenderMoreActivity.class.getName(), i.getComponent().getClassName());
		final VideoSenderMoreActivity senders = open(VideoSenderMoreActivity.class, i);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(senders.getListView(), "Fan");
			}
		});
		assertTrue(Screens.shows(senders.getListView(), "Fan" + phone.substring(7)));
	}

	/** A gift to the owner from the entry; the entry lists its sender. */
	@Test
	public void aGiftFromTheEntryReachesItsOwner() throws Exception {
		othersEntry();
		String me = login();
		// The gift screen needs coins; login returns the user id that buyCoins and the gift check
		// use.
		buyCoins(me, 0);
		final VideoDetailActivity d = open(mPid);
		d.findViewById(R.id.view_vote_gift).performClick();
		Intent i = next(d);
		assertEquals(SendGiftActivity.class.getName(), i.getComponent().getClassName());
		final SendGiftActivity g = open(SendGiftActivity.class, i);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The gift grid is empty until its list loads; picking before then would have no
				// item at position 0.
				return ((GiftItemAdapter) ReflectionHelpers.getField(g, "mGiftItemAdapter")).getCount() > 0;
			}
		});
		// Picks the first gift in the grid, which opens the send confirmation dialog.
		g.onGridItemClicked(null, null, 0);
		Dialog dialog = Screens.dialog();
		dialog.findViewById(R.id.btn_ok).performClick();
		waitForToast(g.getString(R.string.gold_gift_send_success));
		// The entry's gift list, read as the owner, holds one gift whose sender is the logged-in
		// user.
		JSONArray list = mOwner.post("/production/giftlist", "id", mPid).getJSONArray("list");
		assertEquals(1, list.length());
		assertEquals(me, list.getJSONObject(0).getString("user_id"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The still-open detail screen reloads its data, and its sender list becomes
				// non-empty.
				return !((java.util.List<?>) ReflectionHelpers.getField(
						ReflectionHelpers.getField(d, "mVideoDetail"), "userlist")).isEmpty();
			}
		});
	}

	@Test
	public void favouriteFromTheShareSheet() throws Exception {
		VideoDetailActivity a = openOthersEntry();
		a.findViewById(R.id.view_share).performClick();
		// The share sheet is a dialog; its favourite entry stores the entry in the user's
		// favourites.
		Screens.dialog().findViewById(R.id.tv_share_fav).performClick();
		waitForToast(a.getString(R.string.fav_successful));
		// The favourites of type "1" are checked only for containing the production id somewhere
		// in their JSON.
		JSONArray favs = api(IMKernel.getLocalUser(), "/user/collectlist", "type", "1").getJSONArray("list");
		assertTrue(favs.toString().contains(mPid));
	}

	/** Hello to the owner opens a chat with them. */
	@Test
	public void helloOpensAChatWithTheOwner() throws Exception {
		VideoDetailActivity a = openOthersEntry();
		// The hello button sits in the owner's row of the detail list.
		View hello = Screens.row(a.getListView(), mOwnerName).findViewById(R.id.iv_hello);
		hello.performClick();
		// the first hello of a session fetches the daily limit first
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BUtils.getLocalUser().hi_limit != null;
			}
		});
		// Once the limit is known, the second tap opens the chat screen.
		hello.performClick();
		Intent i = next(a);
		// The owner's id has to appear in the chat intent's URI form.
		assertTrue(i.toUri(0), i.toUri(0).contains(mOwner.id));
	}

	/** Sharing to IM friends: the picked contact gets a share message of the entry. */
	@Test
	public void shareToFriendsSendsAShareMessage() throws Exception {
		VideoDetailActivity a = openOthersEntry();
		a.findViewById(R.id.view_share).performClick();
		Screens.dialog().findViewById(R.id.tv_share_friend).performClick();
		// Picking friends starts the address book for a result, which is read back below.
		waitForStarted(a);
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(com.garbenor.bfm.ui.im.BFMAddressBooksActivity.class.getName(), req.intent.getComponent()
				.getClassName());
		// The result gives the address book's "users" extra a single contact, the owner, as a real
		// pick would.
		ArrayList<Object> picked = new ArrayList<Object>();
		picked.add(new IMContact(mOwner.id, mOwnerName));
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("users", picked));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RecentChatManager.getInstance().getRecentChat(mOwner.id) != null;
			}
		});
		RecentChat chat = RecentChatManager.getInstance().getRecentChat(mOwner.id);
		assertNotNull("a chat with the owner", chat);
		// Removes the chat from the manager that getInstance returns, so it does not reach the
		// tests that follow.
		RecentChatManager.getInstance().deleteRecentChat(mOwner.id);
	}

	/** External networks go through the share stand-in, which shares nothing. */
	@Test
	public void shareToAnExternalNetworkIsNotDoneHere() throws Exception {
		VideoDetailActivity a = openOthersEntry();
		a.findViewById(R.id.view_share).performClick();
		// Picks an external share target in the sheet; the screen reports that the share failed.
		Screens.dialog().findViewById(R.id.appview_share_weibo).performClick();
		waitForToast(a.getString(R.string.appview_share_failed));
	}

	@Test
	public void reportTheEntry() throws Exception {
		VideoDetailActivity a = openOthersEntry();
		((View) ReflectionHelpers.getField(a, "mViewRight")).performClick();
		clickSheet(a, a.getString(R.string.report));
		clickSheet(a, a.getString(R.string.report_ad));
		waitForToast(a.getString(R.string.report_success));
	}

	/** Joins the running match on the join screen with one photo; returns the production id. */
	private String joinWithAPhoto(String title) throws Exception {
		// Asks the server for the running match's id, which the join screen needs in its intent.
		String activity = api(IMKernel.getLocalUser(), "/activity/index").getString("activity_id");
		JoinPhotoActivity j = open(JoinPhotoActivity.class,
				new Intent().putExtra("id", activity).putExtra("name", "Summer singing contest"));
		ListAdapter photos = ReflectionHelpers.getField(j, "mPhotoAdapter");
		// Taps the last cell of the photo grid, which brings up the sheet offering to take a
		// photograph.
		j.onGridItemClicked(null, null, photos.getCount() - 1);
		clickSheet(j, j.getString(R.string.photograph));
		takePhoto(j);
		submitJoin(j, title);
		// hasred returns this user's production id in the given match.
		return api(IMKernel.getLocalUser(), "/activity/hasred", "id", activity).getString("production_id");
	}

	/** Fills the join form and submits it; waits for the server to hold the entry under title. */
	private void submitJoin(final JoinPhotoActivity j, final String title) throws Exception {
		// The join form's name and declaration fields live in its adapter and are reached by
		// reflection.
		Object form = ReflectionHelpers.getField(j, "mJoinAdapter");
		((EditText) ReflectionHelpers.getField(form, "mEditTextName")).setText(title);
		((EditText) ReflectionHelpers.getField(form, "mEditTextDeclaration")).setText("Listen to " + title);
		j.findViewById(R.id.tv_submit).performClick();
		// Confirms the submit dialog through its positive button, android.R.id.button1.
		Screens.dialog().findViewById(android.R.id.button1).performClick();
		final String activity = ReflectionHelpers.getField(j, "mActivityId");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String pid = api(IMKernel.getLocalUser(), "/activity/hasred", "id", activity)
						.getString("production_id");
				// Holds until the entry exists and its name on the server equals title; on a
				// resubmit the entry already exists, so only the name shows that the new form
				// arrived.
				return pid.length() > 0 && title.equals(api(IMKernel.getLocalUser(), "/production/det", "id", pid)
						.optString("name"));
			}
		});
	}

	/** The owner changes their entry; it stays the same entry. */
	@Test
	public void theOwnerResubmitsTheEntry() throws Exception {
		login();
		String pid = joinWithAPhoto("Rainy day");
		VideoDetailActivity d = open(pid);
		// The tab bar is hidden on one's own entry.
		assertEquals(View.GONE, d.findViewById(R.id.viewTab).getVisibility());
		// The match row on one's own entry has a join button; picking the picture kind in the
		// sheet starts the join screen and closes the detail screen.
		Screens.row(d.getListView(), "Summer singing contest").findViewById(R.id.btn_join).performClick();
		clickSheet(d, d.getString(R.string.competition_pic));
		Intent i = next(d);
		assertEquals(JoinPhotoActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(d.isFinishing());
		submitJoin(open(JoinPhotoActivity.class, i), "Sunny day");
		JSONObject det = api(IMKernel.getLocalUser(), "/production/det", "id", pid);
		assertEquals("Sunny day", det.getString("name"));
		// The match still maps to the same production id, so the resubmit changed the entry
		// instead of adding another.
		assertEquals(pid, api(IMKernel.getLocalUser(), "/activity/hasred", "id",
				det.getJSONObject("activity").getString("id")).getString("production_id"));
	}

	/** No hello to oneself. */
	@Test
	public void noHelloToOneself() throws Exception {
		login();
		VideoDetailActivity d = open(joinWithAPhoto("Me again"));
		// The user's own row on their own entry carries a hello button; tapping it shows a toast
		// refusing the hello.
		Screens.row(d.getListView(), BUtils.getLocalUser().getName()).findViewById(R.id.iv_hello).performClick();
		waitForToast(d.getString(R.string.video_toast_hi_can_not_self));
	}
}
