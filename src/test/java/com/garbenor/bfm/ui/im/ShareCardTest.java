/*
 * Shares a match card from the match detail screen to a friend and follows it into the friend's
 * chat. The share dialog starts the address book for a result, and the picked friend's result is
 * handed back to the detail screen. That screen stores and sends one share message. The friend
 * then logs in, finds the card as the last chat row and taps it to open the same match.
 */
package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.im.IMContact;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;

/** A match's card shared to a friend from the match screen. */
public class ShareCardTest extends ImJobTest {

	@Test
	public void matchSharedToAFriendOpensTheMatchForHim() throws Exception {
		String[] a = newUser("Sha");
		String[] b = newUser("Rec");
		befriend(b, a);
		long now = System.currentTimeMillis() / 1000;
		// Times are in seconds, 86400 to a day: the match began three days ago and ends in ten.
		String match = sServer.addMatch("Share cup", "Town", "", now - 3 * 86400, now + 10 * 86400);
		final MatchDetailActivity detail = open(MatchDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MatchDetailActivity.class).putExtra("id", match));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(detail, "mMatchDetail") != null;
			}
		});
		((View) ReflectionHelpers.getField(detail, "mViewTitleRight")).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_friend).performClick();
		// The picker starts after the dialog tap, so it is polled for. The array lets the callable
		// keep the intent it took, since getNextStartedActivityForResult hands each one out once.
		final ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				pick[0] = shadowOf(detail).getNextStartedActivityForResult();
				return pick[0] != null;
			}
		});
		assertEquals(BFMAddressBooksActivity.class.getName(), pick[0].intent.getComponent().getClassName());
		BFMAddressBooksActivity book = open(BFMAddressBooksActivity.class, pick[0].intent);
		book.onItemClick(null, new IMContact(b[0], null), null);
		book.findViewById(R.id.btnOK).performClick();
		// The book's result is handed back by hand, and the share message then lands in the chat
		// with b.
		shadowOf(detail).receiveResult(pick[0].intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		List<XMessage> sent = MessageBaseRunner.readMessages(b[0], 0, 10);
		assertEquals(1, sent.size());
		assertEquals(Constant.XMessage_TYPE_ShareMessage, sent.get(0).getType());
		assertTrue(waitForSent(b[0], sent.get(0).getId()).isSendSuccess());

		login(b);
		XMessage card = waitForMessage(a[0], Constant.XMessage_TYPE_ShareMessage);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Sha", null);
		ListView lv = (ListView) chat.findViewById(R.id.imui_lvChat);
		// The card must be the last row of b's chat with a, and clicking its viewParent must open
		// the match detail for the shared match.
		int pos = lv.getCount() - 1;
		assertEquals(card.getId(), ((XMessage) lv.getItemAtPosition(pos)).getId());
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.viewParent).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(MatchDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(match, open.getStringExtra("id"));
	}
}
