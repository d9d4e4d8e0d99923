/*
 * Tests other users' profiles. search logs in, registers a uniquely named Bob and waits for one
 * UserDetail row in the user search. profile clicks that row and waits until the profile's
 * mUserDetail has loaded. The greet, gift and report tests build on profile and check the chat
 * intent, the server's gift lists and coin balance, or the report toast. The info-list tests open
 * Bob's info screens directly by id.
 */
package com.garbenor.bfm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.ui.wish.WishGoodsListActivity;
import com.garbenor.bfm.view.dialog.ActionSheetDialog;

/** Other users: search, profile, greet, gift, report, info list. */
public class UserDetailActivityTest extends UserJobTest {

	/**
	 * Id of the logged-in user, returned by login.
	 */
	private String mMe;
	private String mBob;
	private String mBobName;

	/** Logs in as Ann, registers Bob and finds him by name in the user search. */
	private SearchUserActivity search() throws Exception {
		mMe = login();
		// nanoTime modulo 100000 gives a suffix from 0 to 99999, as in Bob4217, so the search
		// looks for a fresh name.
		mBobName = "Bob" + System.nanoTime() % 100000;
		mBob = register(mBobName);
		final SearchUserActivity s = open(SearchUserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class));
		((EditText) s.findViewById(R.id.etSearch)).setText(mBobName);
		// Waits for one UserDetail row; setting the search text is all that starts the query.
		waitForItems(s.getListView(), UserDetail.class, 1);
		return s;
	}

	/** Bob's profile, opened from the search. */
	private UserDetailActivity profile() throws Exception {
		SearchUserActivity s = search();
		// The ItemTest accepts any item, so the click goes to the single matching row.
		clickItem(s.getListView(), UserDetail.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return true;
			}
		});
		final UserDetailActivity d = next(s, UserDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Views are read only after mUserDetail is set, so tests wait for it here.
				return d.mUserDetail != null;
			}
		});
		return d;
	}

	@Test
	public void searchFindsAUser() throws Exception {
		SearchUserActivity s = search();
		// Exactly one user matches the unique name.
		assertEquals(1, countItems(s.getListView(), UserDetail.class));
		UserDetail u = (UserDetail) clickItem(s.getListView(), UserDetail.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return true;
			}
		});
		assertEquals(mBob, u.getId());
		assertEquals(mBob, shadowOf(s).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void profileShowsTheUser() throws Exception {
		UserDetailActivity d = profile();
		// The head adapter's convert view shows "ID:" followed by the id, and the name, which is
		// trimmed before comparing.
		assertEquals("ID:" + mBob, ((TextView) d.mUserHeadInfoAdapter.mConvertView.findViewById(R.id.tvId)).getText().toString());
		assertEquals(mBobName, ((TextView) d.mUserHeadInfoAdapter.mConvertView.findViewById(R.id.tvName)).getText().toString().trim());
		// For a user who is not a friend, the left button reads as a greeting.
		assertEquals(d.getString(R.string.userdetail_greet), ((TextView) d.findViewById(R.id.tvLeft)).getText().toString());
	}

	@Test
	public void greetOpensTheChat() throws Exception {
		UserDetailActivity d = profile();
		d.findViewById(R.id.viewLeft).performClick();
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals(mBob, chat.getStringExtra("id"));
		assertEquals(mBobName, chat.getStringExtra("name"));
	}

	@Test
	public void sendAGift() throws Exception {
		UserDetailActivity d = profile();
		// Gives me 100 coins before the gift screen opens.
		giveCoins(mMe, 100);
		d.findViewById(R.id.viewRight).performClick();
		final SendGiftActivity g = next(d, SendGiftActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countGridCells(g.getListView()) > 0;
			}
		});
		// Picks the first gift cell and enters a quantity of 2 in its dialog.
		clickGridCell(g.getListView(), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tv_num)).setText("2");
		dialog.findViewById(R.id.btn_ok).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Polls Bob's received gifts until exactly one entry is there.
				return list(mBob, "/user/mygiftlist", "buser", mBob).length() == 1;
			}
		});
		JSONArray got = list(mBob, "/user/mygiftlist", "buser", mBob);
		assertEquals("2", got.getJSONObject(0).getString("store_num"));
		assertEquals(mMe, got.getJSONObject(0).getString("user_id"));
		assertEquals(mBob, list(mMe, "/user/giftuserlist").getJSONObject(0).getString("id"));
		// The test expects 80 coins left out of the 100 given, after two of the first gift.
		assertEquals("80", api(mMe, "/user/giftlist").getString("y_money"));
	}

	@Test
	public void reportAUser() throws Exception {
		UserDetailActivity d = profile();
		((android.view.View) org.robolectric.util.ReflectionHelpers.getField(d, "mViewMore")).performClick();
		// Tag 0 in the more-sheet is expected to open a second ActionSheetDialog of reasons, in
		// which tag 1 picks a reason.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag(0).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		assertTrue(reasons instanceof ActionSheetDialog);
		reasons.findViewById(android.R.id.content).findViewWithTag(1).performClick();
		final String sent = d.getString(R.string.report_success);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Success is detected only through the text of the latest toast.
				return sent.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(sent, ShadowToast.getTextOfLatestToast());
	}

	/** The info tab names the gifts a user likes, with no ad too, and its title opens them. */
	@Test
	public void infoTabOpensTheGiftsTheyLike() throws Exception {
		mMe = login();
		mBob = register("Bob");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserDetailInfoActivity.class).putExtra("id", mBob);
		UserDetailInfoActivity u = open(UserDetailInfoActivity.class, i);
		// Bob's info screen must reach nine InfoItem rows, and clicking the row titled with the
		// mall gift string must start WishGoodsListActivity.
		waitForItems(u.getListView(), InfoItem.class, 9);
		clickRow(u.getListView(), u.getString(R.string.userdetail_mall_gift));
		assertEquals(WishGoodsListActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoListOfAUser() throws Exception {
		mMe = login();
		mBob = register("Bob");
		// Sets Bob's explain field through the API, so the personal description row should show
		// it.
		api(mBob, "/user/updata", "explain", "Hi, I am Bob");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("id", mBob);
		final UserInfoActivity u = open(UserInfoActivity.class, i);
		waitForItems(u.getListView(), InfoItem.class, 9);
		String desc = u.getString(R.string.personal_desc);
		// Only the row named by personal_desc is checked; if no such row exists, no assertion
		// runs.
		for (int p = 0; p < u.getListView().getAdapter().getCount(); ++p) {
			Object o = u.getListView().getAdapter().getItem(p);
			if (o instanceof InfoItem && desc.equals(((InfoItem) o).name)) {
				assertEquals("Hi, I am Bob", ((InfoItem) o).info.toString());
			}
		}
	}
}
