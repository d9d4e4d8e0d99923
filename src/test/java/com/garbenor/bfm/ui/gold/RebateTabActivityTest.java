/*
 * Links a fan to the logged-in user on the test server, so the fan's recharge yields a rebate. It
 * then checks the per-level fan list, one fan's detail and the user's own rebate detail tab.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.view.ViewGroup;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.RebateRecord;

/** Rebates from fans by level, one fan's rebates, and my rebate detail. */
public class RebateTabActivityTest extends WalletTestBase {

	/** A fan (invited by me) buys 30 RMB of coins: 10% comes back to me. */
	private RebateTabActivity openRebates() throws Exception {
		String fan = otherUser()[0];
		String me = loginNewUser();
		// sServer records the logged-in user as the fan's inviter.
		sServer.setInviter(fan, me);
		// Per the helper's doc this is 30 RMB, and 10% gives the 3.0 yuan the tests expect.
		buyCoins(fan, 1);
		GoldActivity gold = openWallet();
		return open(gold, gold.findViewById(R.id.fl_back), RebateTabActivity.class);
	}

	@Test
	public void fansByLevelAndOneFansRebates() throws Exception {
		RebateTabActivity rebates = openRebates();
		// Two levels of tab hosts: the rebate tabs hold the fans-by-level tabs, and their current
		// child is the first-level list.
		RebateFansTabActivity levels = (RebateFansTabActivity) rebates.getLocalActivityManager().getCurrentActivity();
		RebateFansOneActivity first = (RebateFansOneActivity) levels.getCurrentActivity();
		int pos = waitForItem(first, RebateRecord.class);
		String row = rowText(first, pos);
		assertTrue(row, row.contains("3.0 yuan"));
		// The header above the row counts the fans and sums their rebates: 1 fan, ¥3.0.
		String header = rowText(first, pos - 1);
		assertTrue(header, header.contains("1 people") && header.contains("¥3.0"));

		android.widget.ListView lv = first.getListView();
		// Taps the ll_root view inside a freshly built view of that row.
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.ll_root).performClick();
		Intent i = waitForStarted(first);
		assertEquals(RebateFansDetailActivity.class.getName(), i.getComponent().getClassName());
		// Builds the detail screen from the intent the tap started.
		RebateFansDetailActivity fan = open(RebateFansDetailActivity.class, i);
		row = rowText(fan, waitForItem(fan, RebateRecord.class));
		assertTrue(row, row.contains("+3.0 yuan") && row.contains(fan.getString(R.string.gold_rebate_fans_1)));
	}

	@Test
	public void myRebateDetailShowsTheTotal() throws Exception {
		RebateTabActivity rebates = openRebates();
		((ViewGroup) rebates.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		// After the second tab is tapped, its child is the user's rebate detail.
		RebateDetailActivity detail = (RebateDetailActivity) rebates.getLocalActivityManager().getCurrentActivity();
		int pos = waitForItem(detail, RebateRecord.class);
		String header = rowText(detail, pos - 1);
		assertTrue(header, header.contains("¥3.0"));
		assertTrue(rowText(detail, pos).contains("+3.0 yuan"));
	}
}
