/*
 * Drives the friend-circle screens end to end under Robolectric against the test server sServer.
 * Each test logs in a new user, seeds moods, likes and comments through api calls, then opens a
 * screen, clicks its views and checks both what the screen shows and what the server now returns.
 * The helpers reach private fields of the activities by reflection (adapter, mAdapter,
 * commentAdapter, host, record, pwOperation, mPullToRefreshPlugin), so renaming any of those
 * fields breaks these tests. Background work is awaited by polling waitFor conditions or by idling
 * the main looper before asserting.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.wish.WishDetailActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.FilePaths;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.RecentChatTabActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.IMKernel;

/** The friend-circle jobs, from the feed, the publish screen, the detail and the homepage. */
public class FriendCircleTest extends AppTest {

	/** Loads the logged-in user's card as the "Me" tab does (the detail names them in comments and rewards). */
	private static void openMe() throws Exception {
		// The user may not be in place right after this call, so the poll below waits until
		// getLocalUser returns non-null.
		BUtils.getLocalUserUpdate();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BUtils.getLocalUser() != null;
			}
		});
		// Checked again after the wait so a card that never arrived fails here rather than later,
		// inside a detail screen.
		assertNotNull(BUtils.getLocalUser());
	}

	@Test
	public void feedPagesTwentyMoodsAtATimeNewestFirst() throws Exception {
		String me = loginNewUser();
		// 21 moods is one full page of 20 plus one, so the second page holds exactly one row; the
		// last one posted, mood 21, is the newest.
		for (int i = 1; i <= 21; i++) {
			api(me, "/friend/addshare", "content", "mood " + i);
		}
		FriendCircleActivity a = openFeed();
		ListView lv = list(a);
		// Only the first page of 20 is loaded, newest first, so row 0 is mood 21.
		assertEquals(20, rows(a));
		assertEquals("mood 21", text(row(a, 0), R.id.tvContent));
		// scrolling to the bottom shows the load-more footer, which asks for the next page
		lv.getAdapter().getView(lv.getAdapter().getCount() - lv.getFooterViewsCount() - 1, null, lv);
		// The second page adds the single remaining mood, making 21 rows, and row 20 is then the
		// oldest, mood 1.
		waitRows(a, 21);
		assertEquals("mood 1", text(row(a, 20), R.id.tvContent));
	}


	@Test
	public void changesTheCoverWithATakenPhoto() throws Exception {
		String me = loginNewUser();
		FriendCircleActivity a = openFeed();
		// Tapping the cover opens a chooser; item 0 starts the camera, and camera() answers the
		// capture and any crop request it leads to.
		a.findViewById(R.id.ivCover).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		camera(a);
		// A one-element array lets the anonymous Callable hand the value back, since captured
		// locals must be final.
		final String[] cover = new String[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Polls the server until the uploaded cover is set to a non-empty value.
				cover[0] = api(IMKernel.getLocalUser(), "/friend/circle").getString("cover");
				return cover[0].length() > 0;
			}
		});
		// The cover must be a URL on the test server, showing the upload went there; the value is
		// printed if this fails.
		assertTrue(cover[0], cover[0].startsWith(sServer.getUrlPrefix()));
		// The user's homepage reports the same cover as the circle.
		assertEquals(cover[0], api(me, "/friend/home", "user_id", me).getString("cover"));
	}

	@Test
	public void publishesAMoodWithTextAndAPhoto() throws Exception {
		String me = loginNewUser();
		FriendCircleActivity feed = openFeed();
		// The title's right button opens the chooser; after camera() supplies the picture, the
		// feed starts the publish screen, which is then read as the next started activity.
		clickTitleRight(feed);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		camera(feed);
		Intent i = shadowOf(feed).getNextStartedActivity();
		PublishMoodActivity p = open(PublishMoodActivity.class, i);
		type(p, R.id.etEmotion, "sunny day");
		clickTitleRight(p);
		// The publish screen closes itself once the mood is sent.
		waitFinished(p);
		waitRows(feed, 1);
		assertEquals("sunny day", text(row(feed, 0), R.id.tvContent));
		JSONObject mood = api(me, "/friend/circle").getJSONArray("list").getJSONObject(0);
		assertEquals("sunny day", mood.getString("content"));
		// One photo was taken, so pic_list holds exactly one entry.
		assertEquals(1, mood.getJSONArray("pic_list").length());
		assertEquals(1, api(me, "/friend/home", "user_id", me).getJSONArray("list").length());
	}

	@Test
	public void publishingNothingIsRefused() throws Exception {
		loginNewUser();
		FriendCircleActivity feed = openFeed();
		clickTitleRight(feed);
		// Item 2 opens the publish screen without going through camera(), so there is no picture
		// to send.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		PublishMoodActivity p = open(PublishMoodActivity.class,
				shadowOf(feed).getNextStartedActivity());
		clickTitleRight(p);
		// With no text and no picture the screen shows this toast and stays open.
		assertEquals(p.getString(R.string.publishmoode_not_do), ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}

	@Test
	public void sharesAWishIntoTheCircle() throws Exception {
		String me = loginNewUser();
		FriendCircleActivity feed = openFeed();
		FCShareInfo info = new FCShareInfo(FCShareInfo.TYPE_WISH, "w7", "", "a red bike");
		// Starts the publish screen from the feed with the wish attached; w7 comes back as the
		// mood's data id and the last argument as the share text.
		FCUtils.shareToFriendCircle(feed, info);
		PublishMoodActivity p = open(PublishMoodActivity.class,
				shadowOf(feed).getNextStartedActivity());
		type(p, R.id.etEmotion, "help me");
		clickTitleRight(p);
		waitFinished(p);
		waitRows(feed, 1);
		View row = row(feed, 0);
		assertEquals("a red bike", text(row, R.id.tv_share));
		// Tapping the share block of the row opens the wish's detail screen.
		row.findViewById(R.id.layout_share).performClick();
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(WishDetailActivity.class.getName(), open.getComponent().getClassName());
		JSONObject mood = api(me, "/friend/circle").getJSONArray("list").getJSONObject(0);
		// The server stores a wish share as type 3.
		assertEquals("3", mood.getString("type"));
		assertEquals("w7", mood.getJSONObject("data").getString("id"));
	}

	@Test
	public void likesAndUnlikesAMoodInTheFeed() throws Exception {
		String me = loginNewUser();
		// The returned share_id names the mood in later detail calls.
		String id = api(me, "/friend/addshare", "content", "like me").getString("share_id");
		FriendCircleActivity feed = openFeed();
		// The first click likes the mood, so the liker line appears; the second click unlikes it,
		// hiding the line and bringing praise_num back to 0.
		clickHolder(row(feed, 0), "butPraise");
		waitPraises(feed, View.VISIBLE);
		assertTrue(api(me, "/friend/detail", "share_id", id).getBoolean("is_praise"));
		clickHolder(row(feed, 0), "butPraise");
		waitPraises(feed, View.GONE);
		assertEquals(0, api(me, "/friend/detail", "share_id", id).getInt("praise_num"));
	}

	@Test
	public void commentsAndRepliesInTheDetail() throws Exception {
		// The other user is made straight on the server before the login, so the app's session
		// stays with me.
		String[] other = otherUser();
		String me = loginNewUser();
		openMe();
		String id = api(me, "/friend/addshare", "content", "talk").getString("share_id");
		// An empty comm_id makes a top-level comment; its returned id is checked later to be the
		// first in the list.
		String theirs = api(other[0], "/friend/addcomm", "share_id", id, "comm_id", "", "content", "hi")
				.getString("comm_id");
		MoodDetailActivity d = openDetail(id);
		type(d, R.id.etComment, "mine");
		d.findViewById(R.id.bSend).performClick();
		// Two comments now: the other user's and mine.
		waitComments(me, id, 2);
		// tapping the other user's comment answers it
		commentRow(d, 0).findViewById(R.id.tvContent).performClick();
		type(d, R.id.etComment, "to you");
		d.findViewById(R.id.bSend).performClick();
		JSONArray comments = waitComments(me, id, 3);
		// The third comment is the reply, addressed to the author of row 0, the other user.
		assertEquals(other[0], comments.getJSONObject(2).getString("reply_user_id"));
		final MoodDetailActivity shown = d;
		// The screen's list catches up after the server does, so it is polled until it shows all
		// three.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return commentCount(shown) == 3;
			}
		});
		assertEquals(3, commentCount(d));
		// The server keeps comments in posting order, so the other user's comment stays first.
		assertEquals(theirs, comments.getJSONObject(0).getString("comm_id"));
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		String me = loginNewUser();
		String id = api(me, "/friend/addshare", "content", "quiet").getString("share_id");
		MoodDetailActivity d = openDetail(id);
		// Whitespace only counts as empty.
		type(d, R.id.etComment, "   ");
		d.findViewById(R.id.bSend).performClick();
		// Runs any work posted to the main thread, so a send, had it been made, would already have
		// cleared the input.
		shadowOf(Looper.getMainLooper()).idle();
		// a sent comment clears the input; this one stays
		assertEquals("   ", ((EditText) d.findViewById(R.id.etComment)).getText().toString());
		assertEquals(0, api(me, "/friend/detail", "share_id", id).getInt("comm_num"));
	}

	@Test
	public void deletesMyComment() throws Exception {
		String me = loginNewUser();
		String id = api(me, "/friend/addshare", "content", "oops").getString("share_id");
		// The comment is mine, so tapping it offers a menu whose item 0 deletes it.
		api(me, "/friend/addcomm", "share_id", id, "comm_id", "", "content", "typo");
		MoodDetailActivity d = openDetail(id);
		commentRow(d, 0).findViewById(R.id.tvContent).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitComments(me, id, 0);
		// With no comments left the comment block is hidden.
		final View comments = d.findViewById(R.id.llComment);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, comments.getVisibility());
	}

	@Test
	public void deletesMyMoodFromTheFeed() throws Exception {
		String me = loginNewUser();
		api(me, "/friend/addshare", "content", "gone soon");
		FriendCircleActivity feed = openFeed();
		// The delete link asks for confirmation; the positive button confirms.
		row(feed, 0).findViewById(R.id.tvDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitRows(feed, 0);
		// The mood is gone from both the circle and the homepage lists.
		assertEquals(0, api(me, "/friend/circle").getJSONArray("list").length());
		assertEquals(0, api(me, "/friend/home", "user_id", me).getJSONArray("list").length());
	}

	@Test
	public void rewardsAMoodWithCoins() throws Exception {
		// The owner's phone, other[1], is how sServer finds the owner's record to read the coin
		// balance.
		String[] owner = otherUser();
		String id = api(owner[0], "/friend/addshare", "content", "tip me").getString("share_id");
		String me = loginNewUser();
		buyCoins(me, 0);
		openMe();
		// Balance before the reward; a reward of 15 must raise it by exactly 15, for example 100
		// to 115.
		long before = sServer.userByPhone(owner[1]).yMoney;
		MoodDetailActivity d = openDetail(id);
		// The reward button sits in the detail's pwOperation popup and opens a dialog with an
		// amount field.
		clickPopup(d, R.id.reward);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_fcreward)).setText("15");
		dialog.findViewById(R.id.btn_fcreward).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The toast is compared as a literal, so this text must match the app's success
				// string exactly.
				return "打赏成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(before + 15, sServer.userByPhone(owner[1]).yMoney);
		JSONArray rewards = api(me, "/friend/detail", "share_id", id).getJSONArray("reward_list");
		// The reward list names me as the rewarder.
		assertEquals(me, rewards.getJSONObject(0).getString("user_id"));
	}

	@Test
	public void rewardingMyOwnMoodOrTooMuchIsRefused() throws Exception {
		String[] owner = otherUser();
		String theirs = api(owner[0], "/friend/addshare", "content", "x").getString("share_id");
		String me = loginNewUser();
		String mine = api(me, "/friend/addshare", "content", "y").getString("share_id");
		MoodDetailActivity d = openDetail(mine);
		// On my own mood the reward button only toasts the self warning.
		clickPopup(d, R.id.reward);
		assertEquals(d.getString(R.string.fcreward_self_warning), ShadowToast.getTextOfLatestToast());
		d = openDetail(theirs);
		clickPopup(d, R.id.reward);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_fcreward)).setText("201");
		dialog.findViewById(R.id.btn_fcreward).performClick();
		assertEquals("打赏金额不能超过200", ShadowToast.getTextOfLatestToast());
		assertEquals(0, api(me, "/friend/detail", "share_id", theirs).getInt("reward_num"));
	}

	@Test
	public void opensAMoodsDetailFromTheHomepage() throws Exception {
		String[] other = otherUser();
		String me = loginNewUser();
		String id = api(me, "/friend/addshare", "content", "details").getString("share_id");
		// The other user's like and comment give the detail one liker and one comment.
		api(other[0], "/friend/addlike", "share_id", id);
		api(other[0], "/friend/addcomm", "share_id", id, "comm_id", "", "content", "nice");
		HomepageActivity h = openHomepage(me);
		// Row 1 is the mood, because row 0 of one's own homepage is the add cell.
		homepageRow(h, 1).findViewById(R.id.llAll).performClick();
		Intent i = shadowOf(h).getNextStartedActivity();
		assertEquals(MoodDetailActivity.class.getName(), i.getComponent().getClassName());
		final MoodDetailActivity d = open(MoodDetailActivity.class, i);
		// The detail loads after opening, so the comment list is polled until it holds the one
		// comment.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return commentCount(d) == 1;
			}
		});
		assertEquals("details", ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
		assertEquals(1, ((android.widget.AdapterView<?>) d.findViewById(R.id.gvPraise)).getAdapter().getCount());
		assertEquals("nice", text(commentRow(d, 0), R.id.tvContent));
	}

	/** Saving goes through MediaStore, which decodes the picture: that needs Robolectric's real graphics. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void looksAtAMoodsPhotosFullScreenAndSavesOne() throws Exception {
		String me = loginNewUser();
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		// A real 32 by 32 JPEG, so the native graphics mode can decode it when saving.
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		final String pic = sServer.saveFile(jpg.toByteArray(), ".jpg");
		// The same URL serves as picture and thumbnail, and the mood is posted with this photo
		// twice.
		String photo = "{\"pic\":\"" + pic + "\",\"thumb_pic\":\"" + pic + "\"}";
		api(me, "/friend/addshare", "content", "look", "pic", "[" + photo + "," + photo + "]");
		FriendCircleActivity feed = openFeed();
		android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) row(feed, 0).findViewById(R.id.gvPhotos);
		// Item 1 is the second photo, so the viewer opens on it and shows 2/2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent i = shadowOf(feed).getNextStartedActivity();
		assertEquals(LookPicActivity.class.getName(), i.getComponent().getClassName());
		final LookPicActivity look = open(LookPicActivity.class, i);
		assertEquals("2/2", text(look.getWindow().getDecorView(), R.id.tvPos));
		// Saving is tried only once the image loader holds the picture on disk.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				File f = XApplication.getImageLoader().getDiscCache().get(pic);
				return f != null && f.exists();
			}
		});
		ViewPager vp = (ViewPager) look.findViewById(R.id.vp);
		// PhotoView hands its long-press listener to its gesture handler: call that listener
		assertTrue(look.onLongClick(((CommonPagerAdapter) vp.getAdapter()).findViewFromPos(vp.getCurrentItem())));
		// Item 0 of the long-press dialog saves the photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(look.getString(R.string.friendcircle_save_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsAMood() throws Exception {
		String me = loginNewUser();
		String id = api(me, "/friend/addshare", "content", "bad words").getString("share_id");
		FriendCircleActivity feed = openFeed();
		// The complain view opens a sheet of causes; choosing the advertising one sends the
		// report.
		clickHolder(row(feed, 0), "tvComplain");
		Dialog sheet = ShadowDialog.getLatestDialog();
		findText(sheet.getWindow().getDecorView(), feed.getString(R.string.report_ad)).performClick();
		final Event[] done = new Event[1];
		// Captures the report event when it finishes, so its success and parameters can be
		// checked.
		EventManager.OnEventListener l = new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				done[0] = event;
			}
		};
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_Report, l);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0] != null;
			}
		});
		// Removed so the listener does not outlive this test.
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_Report, l);
		assertTrue(done[0].isSuccess());
		// cause 2 (advertising), type 3 (a mood), the mood's id
		assertEquals("2", done[0].getParamAtIndex(0));
		assertEquals(id, done[0].getParamAtIndex(2));
	}

	@Test
	public void opensMyHomepageFromTheFeed() throws Exception {
		String me = loginNewUser();
		api(me, "/friend/addshare", "content", "open");
		String pic = sServer.getUrlPrefix() + "/files/none.jpg";
		// The second mood is private and has a picture whose URL need not exist; being newer, it
		// is row 1.
		api(me, "/friend/addshare", "content", "secret", "is_public", "0", "pic", "[{\"pic\":\"" + pic + "\"}]");
		FriendCircleActivity feed = openFeed();
		// The host avatar opens the homepage with my id under Param_key.
		feed.findViewById(R.id.ivHostAvatar).performClick();
		Intent i = shadowOf(feed).getNextStartedActivity();
		assertEquals(me, i.getStringExtra(HomepageActivity.Param_key));
		HomepageActivity h = openHomepage(i);
		// the first row is the "add" cell of one's own page
		assertEquals(3, rows(h, "mAdapter"));
		// The private mood shows the lock; a mood with a picture uses tvContentHavePic and a
		// text-only one tvContentNoPic.
		assertEquals(View.VISIBLE, homepageRow(h, 1).findViewById(R.id.ivLock).getVisibility());
		assertEquals("secret", text(homepageRow(h, 1), R.id.tvContentHavePic));
		assertEquals("open", text(homepageRow(h, 2), R.id.tvContentNoPic));
	}

	@Test
	public void readsAndClearsTheNotifications() throws Exception {
		String[] other = otherUser();
		String me = loginNewUser();
		String id = api(me, "/friend/addshare", "content", "news").getString("share_id");
		// One like and one comment give two notices.
		api(other[0], "/friend/addlike", "share_id", id);
		api(other[0], "/friend/addcomm", "share_id", id, "comm_id", "", "content", "wow");
		HomepageActivity h = openHomepage(me);
		// The title's right button opens a sheet whose message-list entry starts
		// MessageListActivity.
		clickTitleRight(h);
		Dialog sheet = ShadowDialog.getLatestDialog();
		findText(sheet.getWindow().getDecorView(), "消息列表").performClick();
		Intent i = shadowOf(h).getNextStartedActivity();
		final MessageListActivity m = open(MessageListActivity.class, i);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(m, "messageAdapter") == 2;
			}
		});
		assertEquals(2, rows(m, "messageAdapter"));
		// The title's right button on the message list clears it; the server's msglist then comes
		// back empty.
		clickTitleRight(m);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(m, "messageAdapter") == 0;
			}
		});
		assertEquals(0, api(me, "/friend/msglist").getJSONArray("list").length());
	}

	// ---- helpers ----

	/** Opens the feed the way a user does: the chat tab's friend-circle row. */
	private FriendCircleActivity openFeed() throws Exception {
		// Opens the chat tab first, as the user would.
		RecentChatTabActivity tab = open(RecentChatTabActivity.class, null);
		// with the pictures asked for while registering: camera() answers only the feed's own
		forgetStartedScreens();
		tab.findViewById(R.id.appshell_recentchat_fc).performClick();
		Intent i = shadowOf(tab).getNextStartedActivity();
		final FriendCircleActivity a = open(FriendCircleActivity.class, i);
		// The tests touch the feed only once its private host field is set.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(a, "host") != null;
			}
		});
		return a;
	}

	private static ListView list(Activity a) {
		// The list lives inside the pull-to-refresh plugin and is reached by reflection.
		return (ListView) ReflectionHelpers.callInstanceMethod(
				ReflectionHelpers.getField(a, "mPullToRefreshPlugin"), "getListView");
	}

	/** The records the screen's list holds. */
	private static int rows(Activity a) {
		// Counts the adapter's records only, so footers such as load-more never add to it.
		return rows(a, "adapter");
	}

	private static int rows(Activity a, String adapterField) {
		return ((android.widget.Adapter) ReflectionHelpers.getField(a, adapterField)).getCount();
	}

	private static View homepageRow(Activity a, int i) {
		// Passing null as the recycled view makes getView build a fresh row on each call, so
		// clicks land on that new view.
		return ((android.widget.Adapter) ReflectionHelpers.getField(a, "mAdapter")).getView(i, null, list(a));
	}

	/** Clicks a view the feed row's holder keeps (the operation panel's and popups' buttons). */
	private static void clickHolder(View row, String field) {
		((View) ReflectionHelpers.getField(row.getTag(), field)).performClick();
		// Lets the click's posted work run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the detail's operation panel (praise, comment, reward). */
	private static void clickPopup(Activity a, int id) {
		((PopupWindow) ReflectionHelpers.getField(a, "pwOperation")).getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the camera (and the crop app when asked): each writes a picture where the app wants it. */
	private static void camera(Activity a) throws Exception {
		// Idles first so start-for-result requests posted by the last click are recorded.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult req;
		// Drains every pending request; those that are neither camera nor crop are skipped without
		// an answer.
		while ((req = shadowOf(a).getNextStartedActivityForResult()) != null) {
			String action = req.intent.getAction();
			if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && !"com.android.camera.action.CROP".equals(action)) {
				continue;
			}
			Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Writes to the request's output URI when it has one, otherwise to the app's
			// picture-choose path.
			writePicture(new File(out != null ? out.getPath() : FilePaths.getPictureChooseFilePath()));
			// Answers RESULT_OK with empty data, since the picture was already written where
			// asked.
			shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
			// Lets the result be handled, such as starting a crop, so the loop sees any follow-up
			// request.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Another user, registered straight on the server (the other party of a job); returns { id, phone }. */
	private static String[] otherUser() throws Exception {
		String phone = newPhone();
		// The display name is built from the phone from index 7 onward.
		return newUser(phone, "Bob" + phone.substring(7), "1");
	}

	private static void waitFinished(Activity a) throws Exception {
		waitFor(finished(a));
		// The last toast is shown on failure, often the reason the screen stayed open.
		assertTrue("finished, last toast: " + ShadowToast.getTextOfLatestToast(), a.isFinishing());
	}

	private MoodDetailActivity openDetail(String shareId) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MoodDetailActivity.class);
		// getBundle(shareId) builds the extras the detail screen reads.
		i.putExtras(MoodDetailActivity.getBundle(shareId));
		final MoodDetailActivity d = open(MoodDetailActivity.class, i);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The detail is used only once its private record field is set.
				return ReflectionHelpers.getField(d, "record") != null;
			}
		});
		return d;
	}

	private static int commentCount(Activity d) {
		return rows(d, "commentAdapter");
	}

	private static View commentRow(Activity d, int i) {
		// Rows are built against the detail's lvComment as parent.
		return ((android.widget.Adapter) ReflectionHelpers.getField(d, "commentAdapter")).getView(i, null,
				(ViewGroup) d.findViewById(R.id.lvComment));
	}

	/** Waits until the server holds n comments on the mood; returns them. */
	private static JSONArray waitComments(final String user, final String shareId, final int n) throws Exception {
		final JSONArray[] got = new JSONArray[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Fetches the comment list anew on each poll.
				got[0] = api(user, "/friend/detail", "share_id", shareId).getJSONArray("comm_list");
				return got[0].length() == n;
			}
		});
		// Fails here with the real count if the wait ended without reaching n.
		assertEquals(n, got[0].length());
		return got[0];
	}

	/** Waits until the first feed row's liker line is shown (or hidden). */
	private static void waitPraises(final Activity feed, final int visibility) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Row 0 is rebuilt on every poll, so its state reflects the adapter's current
				// data.
				return row(feed, 0).findViewById(R.id.llPraises).getVisibility() == visibility;
			}
		});
		assertEquals(visibility, row(feed, 0).findViewById(R.id.llPraises).getVisibility());
	}

	private HomepageActivity openHomepage(String userId) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomepageActivity.class);
		// getBundle(userId) builds the extras the homepage reads.
		i.putExtras(HomepageActivity.getBundle(userId));
		return openHomepage(i);
	}

	private HomepageActivity openHomepage(Intent i) throws Exception {
		final HomepageActivity h = open(HomepageActivity.class, i);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// As with the feed, the homepage is used only once its private host field is set.
				return ReflectionHelpers.getField(h, "host") != null;
			}
		});
		return h;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i of the screen's list, as the list draws it. */
	private static View row(Activity a, int i) {
		// Reads the private field named adapter, so this works only on screens that have one, such
		// as the feed.
		return ((android.widget.Adapter) ReflectionHelpers.getField(a, "adapter")).getView(i, null, list(a));
	}

	private static void waitRows(final Activity a, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Reads the count anew on every poll.
				return rows(a) == n;
			}
		});
	}

}
