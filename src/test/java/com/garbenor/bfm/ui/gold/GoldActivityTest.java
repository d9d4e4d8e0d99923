/*
 * Checks the wallet home: the balance and VIP days after buying, and that withdrawing without VIP
 * leads to the VIP center through a confirm dialog.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.garbenor.bfm.R;

/** The wallet home, and the withdrawal entry's VIP check. */
public class GoldActivityTest extends WalletTestBase {

	@Test
	public void walletShowsTheBalanceAndVipDays() throws Exception {
		String me = loginNewUser();
		buyCoins(me, 2);
		// Buys the first VIP package with coins: 9800 coins less 3000 leaves the 68.00 checked
		// below.
		api(me, "/money/bugvip", "vip_id", api(me, "/money/vip").getJSONArray("priceset").getJSONObject(0)
				.getString("id"));

		GoldActivity gold = openWallet();
		waitForText(gold, R.id.tv_total_money, "68.00");
		String days = text(gold, R.id.tv_vip_remainder);
		// Any count from 27 to 31 days is accepted, not one fixed number.
		assertTrue(days, days.matches("VIP: (27|28|29|30|31) days left"));
	}

	@Test
	public void withdrawingWithoutVipOffersTheVipCenter() throws Exception {
		loginNewUser();
		GoldActivity gold = openWallet();
		assertEquals(gold.getString(R.string.gold_label_not_vip), text(gold, R.id.tv_vip_remainder));

		gold.findViewById(R.id.fl_withdraw).performClick();
		assertEquals(gold.getString(R.string.gold_tixian_when_not_vip), dialogMessage());
		confirm();
		assertEquals(VIPCenterActivity.class.getName(), waitForStarted(gold).getComponent().getClassName());
	}
}
