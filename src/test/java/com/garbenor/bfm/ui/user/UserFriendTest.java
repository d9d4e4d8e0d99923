/*
 * Covers a friend's profile. friendsProfile registers Bob and Ann, befriends them, closes the
 * screens opened so far, opens Bob's profile and waits for its mUserDetail. The tests then click
 * the profile's buttons and check either the started intent or, for the remark, Ann's remark list
 * on the server.
 */
package com.garbenor.bfm.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;
import com.garbenor.bfm.im.FriendVerifyActivity;
import com.garbenor.bfm.ui.friendcircle.activity.HomepageActivity;
import com.garbenor.bfm.ui.my.CallActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.XMessage;

/** A friend's profile: message, call, remark, friend-circle homepage. */
public class UserFriendTest extends UserJobTest {

	/**
	 * Arrays from newUser; index 0 is used as the user id throughout.
	 */
	private String[] mMe;
	private String[] mBob;

	/**
	 * Builds the profile intent with the "id" extra set to the user shown.
	 */
	private static Intent profileOf(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", id);
	}

	/**
	 * Two users made friends as the app does it (Bob asks, I accept); then Bob's profile is open.
	 */
	private UserDetailActivity friendsProfile() throws Exception {
		mBob = newUser("Bob");
		mMe = newUser("Ann");
		befriend(mBob, mMe);
		// Screens opened while making the two users friends are closed before the profile opens.
		closeScreens();
		final UserDetailActivity bob = open(UserDetailActivity.class, profileOf(mBob[0]));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bob.mUserDetail != null;
			}
		});
		return bob;
	}

	@Test
	public void messageAFriend() throws Exception {
		UserDetailActivity d = friendsProfile();
		// For a friend, the left button reads as send message instead of greet and starts the chat
		// screen that ActivityType gives for type 1.
		assertEquals(d.getString(R.string.userdetail_send_msg), ((android.widget.TextView) d.findViewById(R.id.tvLeft)).getText().toString());
		d.findViewById(R.id.viewLeft).performClick();
		Intent chat = shadowOf(d).getNextStartedActivity();
		assertEquals(ActivityType.createIntent(d, 1).getComponent(), chat.getComponent());
		assertEquals(mBob[0], chat.getStringExtra("id"));
	}

	@Test
	public void callAFriend() throws Exception {
		UserDetailActivity d = friendsProfile();
		d.findViewById(R.id.viewMiddle).performClick();
		assertEquals(CallActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void remarkAFriend() throws Exception {
		UserDetailActivity d = friendsProfile();
		((android.view.View) ReflectionHelpers.getField(d, "mViewMore")).performClick();
		// Tag 2 in the more-sheet opens the remark dialog, and the saved name must become Ann's
		// only remark, pointing at Bob's id.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag(2).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.etMessage)).setText("Bobby");
		remark.findViewById(R.id.btnOK).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return list(mMe[0], "/user/remarklist").length() == 1;
			}
		});
		assertEquals("Bobby", list(mMe[0], "/user/remarklist").getJSONObject(0).getString("remark_name"));
		assertEquals(mBob[0], list(mMe[0], "/user/remarklist").getJSONObject(0).getString("uid"));
	}

	@Test
	public void openAFriendsHomepage() throws Exception {
		UserDetailActivity d = friendsProfile();
		d.findViewById(R.id.viewFriendcircle).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), i.getComponent().getClassName());
		// The homepage intent's extras are only checked to contain Bob's id somewhere, without
		// naming the key.
		assertTrue(String.valueOf(i.getExtras()).contains(mBob[0]));
	}
}
