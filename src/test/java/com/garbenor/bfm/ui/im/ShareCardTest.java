package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.view.View;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;

/** Sharing an activity's card to a friend (job 50). */
public class ShareCardTest extends ImJobTest {

	@Test
	public void activityCardSharedToAFriendReachesHim() throws Exception {
		String[] a = newUser("Sam");
		String[] b = newUser("Sue");
		befriend(a, b);
		final String activityId = BUtils.getLocalUser().xiushang_activity_id;
		final MatchDetailActivity match = open(MatchDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MatchDetailActivity.class).putExtra("id", activityId));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(match, "mMatchDetail") != null;
			}
		});
		((View) ReflectionHelpers.getField(match, "mViewTitleRight")).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_friend).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(match).getNextStartedActivityForResult();
		BFMAddressBooksActivity book = open(BFMAddressBooksActivity.class, pick.intent);
		for (IMContact c : IMKernel.getInstance().getAllContact()) {
			book.onItemClick(null, c, null);
		}
		book.findViewById(R.id.btnOK).performClick();
		shadowOf(match).receiveResult(pick.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		XMessage card = MessageBaseRunner.readMessages(a[0], 0, 10).get(0);
		assertEquals(160, card.getType());
		assertTrue(waitForSent(a[0], card.getId()).isSendSuccess());

		login(a);
		XMessage got = waitForMessage(b[0], 160);
		assertTrue(got.getExtString(), got.getExtString().contains(activityId));
	}
}
