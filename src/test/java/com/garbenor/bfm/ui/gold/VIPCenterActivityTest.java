/*
 * Tests buying VIP in the VIP center with coins and with a recharge card. openVipCenter opens the
 * center from the wallet and waits for the first price. The coin path goes through a confirm
 * dialog and is checked against the server's status. The card path uses a dialog opened by
 * viewBtn.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.NotifyDialogActivity;

/** VIP with coins and with a recharge card; the coin and card checks. */
public class VIPCenterActivityTest extends WalletTestBase {

	private VIPCenterActivity openVipCenter() throws Exception {
		GoldActivity gold = openWallet();
		VIPCenterActivity vip = open(gold, gold.findViewById(R.id.fl_vip_center), VIPCenterActivity.class);
		// The first price label filling in shows the prices have loaded.
		waitForText(vip, R.id.tv_price_1, "￥30");
		return vip;
	}

	@Test
	public void buyingAMonthWithCoinsMakesAVip() throws Exception {
		String me = loginNewUser();
		// buyCoins(me, 1) gives 3000 coins, exactly the ￥30 price, so 0 remain.
		buyCoins(me, 1);
		VIPCenterActivity vip = openVipCenter();
		vip.findViewById(R.id.ll_price_1).performClick();
		confirm();
		Intent notify = waitForStarted(vip);
		assertEquals(NotifyDialogActivity.class.getName(), notify.getComponent().getClassName());
		// On success a notice screen starts and the center finishes.
		assertTrue(vip.isFinishing());
		assertEquals(0, coins(me));
		assertEquals("1", api(me, "/money/index").getString("is_vip"));
		// The server then reports VIP and a hi_limit of "50".
		assertEquals("50", api(me, "/user/limit").getString("hi_limit"));
	}

	@Test
	public void withTooFewCoinsTheFailureOffersARecharge() throws Exception {
		loginNewUser();
		VIPCenterActivity vip = openVipCenter();
		vip.findViewById(R.id.ll_price_1).performClick();
		confirm();
		// With no coins, the purchase fails with this dialog, and confirming it opens the coin
		// purchase screen.
		waitForDialog("Not enough coins");
		confirm();
		Intent buy = waitForStarted(vip);
		assertEquals(BuyYunbiActivity.class.getName(), buy.getComponent().getClassName());
		// The "from" extra names the VIP center.
		assertEquals("VIPCenterActivity", buy.getStringExtra("from"));
	}

	@Test
	public void aRechargeCardMakesAVip() throws Exception {
		String me = loginNewUser();
		VIPCenterActivity vip = openVipCenter();
		Dialog card = chargeDialog(vip);
		((EditText) card.findViewById(R.id.etSerial)).setText("V202600001");
		((EditText) card.findViewById(R.id.etPassword)).setText("731517");
		card.findViewById(R.id.btnOK).performClick();
		// The card dialog closes once OK is pressed.
		assertTrue(!card.isShowing());
		waitForToast(vip.getString(R.string.buy_vip_card_success));
		assertEquals("1", api(me, "/money/index").getString("is_vip"));
	}

	@Test
	public void aCardWithoutNumberIsNotSent() throws Exception {
		loginNewUser();
		VIPCenterActivity vip = openVipCenter();
		Dialog card = chargeDialog(vip);
		((EditText) card.findViewById(R.id.etPassword)).setText("731517");
		card.findViewById(R.id.btnOK).performClick();
		// Without a serial number, a toast shows and the dialog stays open.
		assertEquals(vip.getString(R.string.call_charge_serialnumber_toast), toast());
		assertTrue(card.isShowing());
	}

	/**
	 * Returns the dialog that the viewBtn tap opened, which is the latest one.
	 */
	private static Dialog chargeDialog(VIPCenterActivity vip) {
		vip.findViewById(R.id.viewBtn).performClick();
		return ShadowDialog.getLatestDialog();
	}
}
