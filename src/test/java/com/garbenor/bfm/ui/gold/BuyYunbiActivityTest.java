package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.alipay.sdk.app.PayTask;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.ValAndPrice;

/** Buying coins: the server makes the order; Alipay answers unpaid, or paid when a test says so. */
public class BuyYunbiActivityTest extends WalletTestBase {

	@Test
	public void alipayOrderIsMadeAndTheCoinsComeWithItsPayment() throws Exception {
		final String me = loginNewUser();
		GoldActivity gold = openWallet();
		final BuyYunbiActivity buy = open(gold, gold.findViewById(R.id.fl_charge), BuyYunbiActivity.class);
		int row = waitForItem(buy, ValAndPrice.class);
		assertEquals("600", ((ValAndPrice) buy.getListView().getItemAtPosition(row)).val);

		// unpaid: an order waits on the server, no coins, no success
		clickRow(buy, row);
		waitForView(buy, buy.getString(R.string.pay_as_alipay)).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sServer.lastUnpaidOrder(me) != null;
			}
		});
		assertNotNull(sServer.lastUnpaidOrder(me));
		assertNotEquals(buy.getString(R.string.chongzhi_success), toast());
		assertEquals(0, coins(me));

		// paid: the screen says so, and the payment notify credits the coins
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		clickRow(buy, row);
		waitForView(buy, buy.getString(R.string.pay_as_alipay)).performClick();
		waitForToast(buy.getString(R.string.chongzhi_success));
		sServer.markOrderPaid(sServer.lastUnpaidOrder(me));
		assertEquals(600, coins(me));
	}
}
