/*
 * Covers red packets between users, plus match and ad red packets. Sending goes from the chat's
 * plugin panel to TransferDetailActivity. A received packet arrives as an IM message whose tap
 * starts RedpacketsActivity. The match and ad variants start RedpacketsActivity directly, through
 * extras or launchAdTypeActivity. Balances are read from the server with coins, so each expected
 * number follows from the buyCoins package and the amounts sent.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.redpackets.RedpacketsSendPlugin;
import com.garbenor.bfm.ui.im.BFMSingleChatActivity;

/** Red packets in a single chat (send, open) and the match and ad red-packet results. */
public class RedpacketsActivityTest extends WalletTestBase {

	/** Taps the chat's "Red packet" send plugin. */
	private static void tapRedPacketPlugin(View v) {
		// Walks the view tree depth-first. In each GridView found, it clicks every item whose
		// adapter item is a RedpacketsSendPlugin, passing no view and i as both position and id.
		if (v instanceof GridView) {
			GridView g = (GridView) v;
			for (int i = 0; i < g.getAdapter().getCount(); i++) {
				if (g.getAdapter().getItem(i) instanceof RedpacketsSendPlugin) {
					g.performItemClick(null, i, i);
				}
			}
		} else if (v instanceof ViewGroup) {
			// Other groups are searched child by child; plain views are leaves and ignored.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tapRedPacketPlugin(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	@Test
	public void aRedPacketSentInAChatTakesTheCoinsAndShowsInTheChat() throws Exception {
		// other holds { id, phone, name }, as otherUser returns them.
		String[] other = otherUser();
		String me = loginNewUser();
		// buyCoins(me, 0) gives 600 coins, since sending 200 must leave the 400 checked below.
		buyCoins(me, 0);
		BFMSingleChatActivity chat = openChat(other[0]);
		chat.findViewById(R.id.btnAdd).performClick();
		// Runs the main looper's pending work so the panel btnAdd opened is in the view tree
		// before the search.
		shadowOf(Looper.getMainLooper()).idle();
		tapRedPacketPlugin(chat.getWindow().getDecorView());
		TransferDetailActivity send = buildStarted(chat, TransferDetailActivity.class);
		// Waiting for the receiver's name ensures the form has loaded before it is filled.
		waitForText(send, R.id.tv_name, other[2]);
		((EditText) send.findViewById(R.id.et_money)).setText("200");
		((EditText) send.findViewById(R.id.et_note)).setText("happy new year");
		send.findViewById(R.id.btn_commit).performClick();
		waitForBfmDialog(send.getString(R.string.gold_transfer_redpacktes_succeed));
		assertEquals(400, coins(me));
		// Opens the chat anew and expects a red-packet message in its list.
		assertTrue(chatRow(openChat(other[0]), Constant.XMessage_TYPE_Redpackets) >= 0);
	}

	@Test
	public void aRedPacketOverTheBalanceOffersARecharge() throws Exception {
		String[] other = otherUser();
		loginNewUser();
		// No coins are bought, so any amount is over the balance; the screen is started directly
		// with the extras type "redpackets" and the receiver's id.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TransferDetailActivity.class);
		i.putExtra("type", "redpackets");
		i.putExtra("id", other[0]);
		TransferDetailActivity send = open(TransferDetailActivity.class, i);
		waitForText(send, R.id.tv_name, other[2]);
		((EditText) send.findViewById(R.id.et_money)).setText("100");
		send.findViewById(R.id.btn_commit).performClick();
		waitForDialog(send.getString(R.string.gold_gift_toast_overage));
		confirm();
		// Confirming the overage dialog starts the coin purchase screen.
		assertEquals(BuyYunbiActivity.class.getName(), waitForStarted(send).getComponent().getClassName());
	}

	@Test
	public void aReceivedRedPacketOpensOnce() throws Exception {
		String[] sender = otherUser();
		final String me = loginNewUser();
		buyCoins(sender[0], 0);
		// The sender funds itself and sends 300 coins to the user through the API.
		api(sender[0], "/user/sendred", "money", "300", "remark", "for you", "b_user", me);

		// the server's notice (type 8) comes over IM into the chat with the sender
		BFMSingleChatActivity chat = openChat(sender[0]);
		// -1 means no red-packet message reached the chat.
		int row = chatRow(chat, Constant.XMessage_TYPE_Redpackets);
		assertTrue("red packet in the chat", row >= 0);
		ListView lv = (ListView) chat.findViewById(R.id.imui_lvChat);
		// Taps the content view of a freshly built view of that message's row.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.imui_viewContent).performClick();
		RedpacketsActivity open = buildStarted(chat, RedpacketsActivity.class);
		// Polls the balance, since opening the screen is expected to credit the 300 on the server
		// before any tap.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return coins(me) == 300;
			}
		});
		assertEquals(300, coins(me));
		// Tapping the packet reveals the amount, and two seconds of looper time let the reveal
		// finish.
		open.findViewById(R.id.rl_red_packets).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("300 coins", text(open, R.id.tv_money));

		// opened again: the server says it was had, the screen shows it open at once
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.imui_viewContent).performClick();
		// The second open must show the amount without any tap.
		RedpacketsActivity again = buildStarted(chat, RedpacketsActivity.class);
		waitForText(again, R.id.tv_money, "300 coins");
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_money).getVisibility());
		// Still 300, so the packet was credited once only.
		assertEquals(300, coins(me));
	}

	@Test
	public void matchAndAdRedPacketsShowTheirMoney() throws Exception {
		String me = loginNewUser();
		// The extras describe a match packet not yet taken (is_get false), with a JSON content
		// holding an id and money 88.
		Bundle b = new Bundle();
		b.putString("user_id", me);
		b.putString("user_name", "Me");
		b.putBoolean("is_from_self", false);
		b.putString("content", "{\"id\":\"42\"}");
		b.putBoolean("is_match", true);
		b.putBoolean("is_get", false);
		b.putString("money", "88");
		RedpacketsActivity match = start(RedpacketsActivity.class, b);
		match.findViewById(R.id.rl_red_packets).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("88 coins", text(match, R.id.tv_money));

		// A bare Activity launches the ad screen, so buildStarted can read what it started.
		Activity from = open(Activity.class);
		// The arguments include the name, the tip text and the 15-coin amount checked below.
		RedpacketsActivity.launchAdTypeActivity(from, "7", "Tea shop", "", "15", "Try our tea", "http://ad.example/7");
		RedpacketsActivity ad = buildStarted(from, RedpacketsActivity.class);
		assertEquals("Tea shop", text(ad, R.id.tv_name));
		assertEquals("Try our tea", text(ad, R.id.tv_tips));
		ad.findViewById(R.id.rl_red_packets).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("15 coins", text(ad, R.id.tv_money));
		// After the reveal, the ad screen stays open.
		assertFalse(ad.isFinishing());
	}

	/**
	 * Starts a screen with the given extras through the base class's open, which closes it after
	 * the test.
	 */
	private <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		i.putExtras(extras);
		return open(cls, i);
	}
}
