/*
 * Drives the screen of the running heart activity, found by a title search, through Robolectric
 * and checks each outcome against the server's activity endpoints. open looks the activity up,
 * stores its id in mId for detail() and waits for the screen's loaded data. sendLove drives the
 * amount dialog, and balances are read back from detail(). Tests that follow a new screen call
 * forgetStartedScreens before the tap, so that next() returns that screen.
 */
package com.garbenor.bfm.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.RedpacketsActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.IMKernel;

/** The heart-activity jobs on the running heart activity. */
public class VideoHeartActivityTest extends AppTest {

	private String mId;

	/**
	 * Takes the first search result for the query as the heart activity.
	 */
	private static String heartId() throws Exception {
		return api(null, "/activity/search", "k", "mountain school").getJSONArray("list").getJSONObject(0)
				.getString("activity_id");
	}

	private VideoHeartActivity open() throws Exception {
		// mId is set here, so detail() gives correct results only after open has run.
		mId = heartId();
		final VideoHeartActivity a = open(VideoHeartActivity.class, new Intent().putExtra("id", mId));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(a, "mHeartVideoData") != null;
			}
		});
		assertNotNull("detail loaded", ReflectionHelpers.getField(a, "mHeartVideoData"));
		return a;
	}

	private JSONObject detail() throws Exception {
		// The server's view of the activity for the logged-in user, including is_love, y_money and
		// comments.
		return api(IMKernel.getLocalUser(), "/activity/detlove", "id", mId);
	}

	private void sendLove(Activity a, String amount) {
		// The send-love button opens a dialog with an amount field and an OK button.
		a.findViewById(R.id.btn_send_love).performClick();
		Dialog d = Screens.dialog();
		((EditText) d.findViewById(R.id.etNumber)).setText(amount);
		d.findViewById(R.id.btnOK).performClick();
	}

	private Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		// Reads from the application's shadow, so a screen started from any activity counts.
		Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("a screen was opened", i);
		return i;
	}

	@Test
	public void showsTheActivityAndItsCountdown() throws Exception {
		login();
		VideoHeartActivity a = open();
		assertEquals("Books for a mountain school", ((TextView) ReflectionHelpers.getField(a, "mTextViewTitle"))
				.getText().toString());
		String time = ((TextView) a.findViewById(R.id.tv_time)).getText().toString();
		// The expected countdown is built from the same string resources as the screen's, with 14
		// days and 23 hours.
		assertEquals(a.getString(R.string.activity_countdown, "14" + a.getString(R.string.day) + "23"
				+ a.getString(R.string.hour)), time);
		assertTrue(Screens.shows(a.getListView(), "Send love to buy books"));
	}

	/** Love in coins leaves the balance and puts me among the senders. */
	@Test
	public void sendingLoveMovesCoins() throws Exception {
		final String me = login();
		// Buys the coins that pay for the love below.
		buyCoins(me, 0);
		final VideoHeartActivity a = open();
		sendLove(a, "50");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(a.getListView(), BUtils.getLocalUser().getName());
			}
		});
		JSONObject d = detail();
		assertTrue(d.getBoolean("is_love"));
		// The tests take the bought balance to be 600, as redPacketAfterLove also does, so sending
		// 50 leaves 600 − 50 = "550".
		assertEquals("550", d.getString("y_money"));
		// The love sender's row also shows the amount sent.
		assertNotNull(findText(Screens.row(a.getListView(), BUtils.getLocalUser().getName()), "50", true));
	}

	/** The amount is checked against the balance before anything is sent. */
	@Test
	public void loveBeyondTheBalanceIsRefused() throws Exception {
		login();
		VideoHeartActivity a = open();
		// An empty amount gets the love toast and leaves the dialog open, which is why
		// Screens.dialog finds it again below.
		sendLove(a, "");
		waitForToast(a.getString(R.string.love_toast));
		((EditText) Screens.dialog().findViewById(R.id.etNumber)).setText("99999999999");
		Screens.dialog().findViewById(R.id.btnOK).performClick();
		waitForToast(a.getString(R.string.toast_overage));
		// Clears the toasts shown so far, so the next wait needs a fresh overage toast rather than
		// matching the one above.
		ShadowToast.reset();
		((EditText) Screens.dialog().findViewById(R.id.etNumber)).setText("5");
		Screens.dialog().findViewById(R.id.btnOK).performClick();
		waitForToast(a.getString(R.string.toast_overage));
		assertFalse(detail().getBoolean("is_love"));
	}

	/** A reply to a comment, and all love senders. */
	@Test
	public void commentAndAllLoveSenders() throws Exception {
		String phone = newPhone();
		OtherUser fan = OtherUser.register(phone, "Fan" + phone.substring(7));
		String fanText = "Books for " + phone;
		// The fan's comment is posted before login; putting the phone number in the text makes its
		// row tell apart from other comments.
		fan.post("/activity/postcomm", "activity_id", heartId(), "content", fanText, "reply_uid", "0");
		String me = login();
		buyCoins(me, 0);
		final VideoHeartActivity a = open();
		// Tapping the fan's comment makes the next comment a reply to the fan, which the server
		// shows through reply_uid.
		Screens.tapRow(a.getListView(), fanText);
		VideoDetailActivityTest.sendComment(a, "Good luck, children");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(a.getListView(), "Good luck, children");
			}
		});
		// The newest comment comes first on the server, so index 0 is the reply just sent.
		JSONObject reply = detail().getJSONArray("comm").getJSONObject(0);
		assertEquals("Good luck, children", reply.getString("content"));
		assertEquals(fan.id, reply.getString("reply_uid"));

		sendLove(a, "10");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The love senders screen is opened only after the server marks the love as sent.
				return detail().getBoolean("is_love");
			}
		});
		forgetStartedScreens();
		Screens.clickItem(a.getListView(), a.getString(R.string.userheart_send_love_people));
		Intent i = next();
		assertEquals(VideoHeartMoreActivity.class.getName(), i.getComponent().getClassName());
		final VideoHeartMoreActivity more = open(VideoHeartMoreActivity.class, i);
		final String name = BUtils.getLocalUser().getName();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(more.getListView(), name);
			}
		});
		assertTrue(Screens.shows(more.getListView(), name));
	}

	/** All comments of a heart activity, and one posted there. */
	@Test
	public void allHeartComments() throws Exception {
		login();
		VideoHeartActivity a = open();
		forgetStartedScreens();
		Screens.clickItem(a.getListView(), a.getString(R.string.heart_comment));
		Intent i = next();
		assertEquals(VideoCommentAllActivity.class.getName(), i.getComponent().getClassName());
		final VideoCommentAllActivity all = open(VideoCommentAllActivity.class, i);
		// The text carries the user's id, so the comment appears first in the server's list for
		// this user's post.
		final String text = "Books for all " + IMKernel.getLocalUser();
		VideoDetailActivityTest.sendComment(all, text);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(all.getListView(), text);
			}
		});
		assertEquals(text, api(null, "/activity/comm", "activity_id", mId).getJSONArray("list")
				.getJSONObject(0).getString("content"));
	}

	/** After sending love, the red packet holds coins. */
	@Test
	public void redPacketAfterLove() throws Exception {
		final String me = login();
		buyCoins(me, 0);
		final VideoHeartActivity a = open();
		sendLove(a, "10");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Object d = ReflectionHelpers.getField(a, "mHeartVideoData");
				// The screen's own loaded data must show the love as sent before the red packet
				// button will start the packet screen.
				return (Boolean) ReflectionHelpers.getField(d, "is_love");
			}
		});
		forgetStartedScreens();
		((View) ReflectionHelpers.getField(a, "mImageViewRedButton")).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent i = next();
		assertEquals(RedpacketsActivity.class.getName(), i.getComponent().getClassName());
		// The packet screen gets the amount as a string extra.
		long money = Long.parseLong(i.getStringExtra("money"));
		assertTrue(money > 0);
		// Balance is the bought 600, minus 10 sent as love, plus the packet; a packet of 25 would
		// give "615".
		assertEquals(String.valueOf(600 - 10 + money), detail().getString("y_money"));
	}

	/** No red packet before sending love. */
	@Test
	public void noRedPacketWithoutLove() throws Exception {
		login();
		VideoHeartActivity a = open();
		((View) ReflectionHelpers.getField(a, "mImageViewRedButton")).performClick();
		// Without love sent, the red packet button shows a toast instead of opening the packet
		// screen.
		waitForToast(a.getString(R.string.activity_unsendlove_msg));
	}
}
