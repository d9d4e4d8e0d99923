/*
 * Tests the withdrawal form, its confirm screen and the records. openForm makes the user a VIP
 * with 6800 coins and fills the account fields, so each test sets only the amount. Balances are
 * checked on the server at 100 coins per RMB, as the records' -1200 for ¥12 shows.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.EditText;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.TixianRecord;

/** Withdrawing cash and its records; the amount-over-balance check. */
public class TixianActivityTest extends WalletTestBase {

	/** A VIP with 68 RMB (6800 coins) opens the withdrawal form from the wallet. */
	private TixianActivity openForm(String me) throws Exception {
		// buyCoins(me, 2) followed by the 3000-coin VIP leaves 6800 coins, the 68 RMB waited for
		// below.
		buyCoins(me, 2);
		api(me, "/money/bugvip", "vip_id", api(me, "/money/vip").getJSONArray("priceset").getJSONObject(0)
				.getString("id"));
		GoldActivity gold = openWallet();
		gold.findViewById(R.id.fl_withdraw).performClick();
		// For a VIP, tapping withdraw shows an info dialog, and confirming it opens the form.
		assertEquals(gold.getString(R.string.gold_info_msg_tixian), dialogMessage());
		confirm();
		TixianActivity form = buildStarted(gold, TixianActivity.class);
		waitForText(form, R.id.tv_tip, "68");
		((EditText) form.findViewById(R.id.et_account)).setText("me@pay.example");
		((EditText) form.findViewById(R.id.et_name)).setText("Zhang San");
		return form;
	}

	@Test
	public void aWithdrawalTakesTheCoinsAndOpensTheRecords() throws Exception {
		String me = loginNewUser();
		TixianActivity form = openForm(me);
		((EditText) form.findViewById(R.id.et_num)).setText("10");
		// 10 RMB is 1000 coins, so 6800 less 1000 leaves the 5800 checked below.
		TixianInfoActivity info = open(form, form.findViewById(R.id.btn_tixian), TixianInfoActivity.class);
		assertTrue(text(info, R.id.tv_account).contains("me@pay.example"));
		info.findViewById(R.id.btn_tixian).performClick();
		waitForToast(info.getString(R.string.gold_tixian_toast_success));
		Intent records = waitForStarted(info);
		assertEquals(TixianRecordActivity.class.getName(), records.getComponent().getClassName());
		// Besides the info screen, the form is finished too.
		assertTrue(form.isFinishing());
		assertEquals(5800, coins(me));
	}

	@Test
	public void theRecordsListTheWithdrawals() throws Exception {
		String me = loginNewUser();
		TixianActivity form = openForm(me);
		// Withdraws 12 RMB through the API, so the records have a row.
		api(me, "/money/extract", "pay_type", "1", "pay_account", "me@pay.example", "bank_where", "", "name",
				"Zhang San", "price", "12");
		TixianRecordActivity records = open(form, waitForView(form, form.getString(R.string.gold_tixian_record)),
				TixianRecordActivity.class);
		String row = rowText(records, waitForItem(records, TixianRecord.class));
		assertTrue(row, row.contains("Withdrew ¥12") && row.contains("-1200"));
	}

	@Test
	public void anAmountOverTheBalanceIsRefused() throws Exception {
		String me = loginNewUser();
		TixianActivity form = openForm(me);
		((EditText) form.findViewById(R.id.et_num)).setText("69");
		// 69 RMB is 6900 coins, over the 6800 held: the form refuses, stays open and takes
		// nothing.
		form.findViewById(R.id.btn_tixian).performClick();
		assertEquals(form.getString(R.string.gold_tixian_toast_overage), toast());
		assertFalse(form.isFinishing());
		assertEquals(6800, coins(me));
	}
}
