/*
 * Buys one coin package and a VIP, opens the bills from the wallet and reads both tabs. The income
 * tab must show the 3000-coin recharge with a total row above it. The spending tab must show the
 * VIP.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.ViewGroup;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.InOut;

/** The bills: income and spending with their totals. */
public class InOutTabActivityTest extends WalletTestBase {

	@Test
	public void billsListTheRechargeAsIncomeAndTheVipAsSpending() throws Exception {
		String me = loginNewUser();
		buyCoins(me, 1);
		api(me, "/money/bugvip", "vip_id", api(me, "/money/vip").getJSONArray("priceset").getJSONObject(0)
				.getString("id"));
		GoldActivity gold = openWallet();
		InOutTabActivity bills = open(gold, gold.findViewById(R.id.fl_budget), InOutTabActivity.class);

		// The tab host's current child activity is the income tab, which shows first.
		InActivity in = (InActivity) bills.getLocalActivityManager().getCurrentActivity();
		int pos = waitForItem(in, InOut.class);
		String row = rowText(in, pos);
		assertTrue(row, row.contains("Recharge") && row.contains("3000 coins"));
		// The income total is the row just above the first record.
		String total = rowText(in, pos - 1);
		assertTrue(total, total.contains("Total income") && total.contains("3000 coins") && total.contains("¥30"));

		((ViewGroup) bills.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		// After the second tab is tapped, the current child is the spending list.
		OutActivity out = (OutActivity) bills.getLocalActivityManager().getCurrentActivity();
		row = rowText(out, waitForItem(out, InOut.class));
		assertTrue(row, row.contains("VIP") && row.contains("3000 coins"));
	}
}
