/*
 * Exercises the lottery wheel: a free spin whose result comes from the server, and the prize list
 * after several draws. Draws are random, so each test compares the screen with what the server
 * reports rather than with a fixed prize.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.LotteryDialogActivity;
import com.garbenor.bfm.ui.gold.model.LotteryPrizeRecord;

/** The lottery wheel and my prizes. */
public class LotteryActivityTest extends WalletTestBase {

	/**
	 * Opens the wheel from the wallet and waits for the free-draw count, which shows the screen's
	 * data has loaded.
	 */
	private LotteryActivity openLottery(String freeLeft) throws Exception {
		GoldActivity gold = openWallet();
		LotteryActivity lottery = open(gold, gold.findViewById(R.id.rl_lottery), LotteryActivity.class);
		waitForText(lottery, R.id.tv_money, "Free draws left: " + freeLeft);
		return lottery;
	}

	@Test
	public void theFreeSpinDrawsAPrizeOfTheServer() throws Exception {
		String me = loginNewUser();
		final LotteryActivity lottery = openLottery("1");
		lottery.findViewById(R.id.ivStart).performClick();
		// Polls the activity's mLuckyNum field through ReflectionHelpers until it is zero or more,
		// the sign that a draw result arrived.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return (Integer) ReflectionHelpers.getField(lottery, "mLuckyNum") >= 0;
			}
		});
		// Advances the main looper's clock six seconds so the spin's delayed work runs before the
		// result is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitForText(lottery, R.id.tv_money, "Free draws left: 0");

		JSONObject prizes = api(me, "/lotteryn/mylist");
		// A non-empty prize list means the draw won, so a prize screen naming it must start;
		// otherwise a failure dialog with the 100-coin cost shows.
		if (prizes.getJSONArray("list").length() > 0) {
			Intent won = waitForStarted(lottery);
			assertEquals(LotteryDialogActivity.class.getName(), won.getComponent().getClassName());
			assertTrue(won.getStringExtra("text").contains(prizes.getJSONArray("list").getJSONObject(0).getString(
					"lotteryn_name")));
		} else {
			waitForDialog(lottery.getString(R.string.gold_lottery_failed_cost, "100"));
		}
	}

	@Test
	public void myPrizesListTheWins() throws Exception {
		String me = loginNewUser();
		buyCoins(me, 0);
		String won = null;
		// One free draw, then up to six paid ones. At 100 coins each, the 600 coins from
		// buyCoins(me, 0) cover exactly six paid draws.
		for (int i = 0; i < 7 && won == null; i++) {
			JSONObject r = api(me, "/lotteryn/start", "is_spend", i == 0 ? "0" : "1");
			if (r.getInt("is_win") == 1) {
				won = r.getString("name");
			}
		}
		// The free draw is spent, so the counter shows 0.
		LotteryActivity lottery = openLottery("0");
		LotteryPrizeListActivity prizes = open(lottery, waitForView(lottery,
				lottery.getString(R.string.gold_lottery_title_right)), LotteryPrizeListActivity.class);
		String row = rowText(prizes, waitForItem(prizes, LotteryPrizeRecord.class));
		assertTrue(row + " / " + won, row.contains(won));
	}
}
