/*
 * Drives the coins-for-goods exchange against the test server. Each test logs in a new user, funds
 * it with buyCoins and starts the list by its own intent. The exchange helper finds a goods cell
 * by its label, taps it and confirms in the dialog that opens. Results are checked on screen and
 * through the server's coin balance.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.ExchangeRecord;

/** Exchanging coins for goods (nothing opens the list: started with its intent) and the records. */
public class ExchangeListActivityTest extends WalletTestBase {

	/**
	 * buyCoins(me, 2) funds the user; the overage test below expects this to leave 9800 coins.
	 */
	private ExchangeListActivity openList(String me) throws Exception {
		buyCoins(me, 2);
		return open(ExchangeListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeListActivity.class));
	}

	/** Taps the goods in the grid and its dialog's exchange button. */
	private void exchange(final ExchangeListActivity list, final String name) throws Exception {
		// A one-element array, because the anonymous Callable can set an element but not a local
		// variable.
		final View[] cell = new View[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView lv = list.getListView();
				// Stops at the first row that holds the name; getView with a null convertView
				// builds a fresh row to search.
				for (int i = 0; i < lv.getCount() && cell[0] == null; i++) {
					cell[0] = findText(lv.getAdapter().getView(i, null, lv), name);
				}
				return cell[0] != null;
			}
		});
		View v = cell[0];
		// The label is not itself clickable, so this climbs parents until one has a click
		// listener, and relies on such an ancestor existing.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// The latest dialog is the goods dialog the tap just opened, and btn_ok starts the
		// exchange.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void goodsForCoinsGoToTheConsigneeAndTheRecords() throws Exception {
		String me = loginNewUser();
		ExchangeListActivity list = openList(me);
		exchange(list, "Coffee mug");
		FillConsigneeActivity fill = buildStarted(list, FillConsigneeActivity.class);
		((EditText) fill.findViewById(R.id.et_name)).setText("Zhang San");
		((EditText) fill.findViewById(R.id.et_phone)).setText("13800138000");
		((EditText) fill.findViewById(R.id.et_address)).setText("1 Main Street");
		waitForView(fill, fill.getString(R.string.btn_submit)).performClick();
		waitForToast(fill.getString(R.string.gold_fill_success_toast));
		// 9800 coins before and 4800 after means the mug took 5000.
		assertEquals(4800, coins(me));
		assertEquals(ExchangeRecordActivity.class.getName(), waitForStarted(fill).getComponent().getClassName());
	}

	@Test
	public void theRecordsListTheExchanges() throws Exception {
		String me = loginNewUser();
		ExchangeListActivity list = openList(me);
		JSONArray goods = api(me, "/money/conversion").getJSONArray("pricesetlist");
		// Exchanges the first goods through the API, so the records screen has a row.
		api(me, "/money/exchange", "store_id", goods.getJSONObject(0).getString("store_id"), "number", "1");
		ExchangeRecordActivity records = open(list, waitForView(list, list.getString(R.string.gold_exchange_record)),
				ExchangeRecordActivity.class);
		String row = rowText(records, waitForItem(records, ExchangeRecord.class));
		// The row must show the first goods' name, the -3000 coin change and its state.
		assertTrue(row, row.contains("Exchanged: " + goods.getJSONObject(0).getString("name")) && row.contains("-3000")
				&& row.contains("Done"));
	}

	@Test
	public void goodsOverTheBalanceAreRefused() throws Exception {
		String me = loginNewUser();
		ExchangeListActivity list = openList(me);
		exchange(list, "T-shirt");
		// The T-shirt is expected to be refused with the overage toast, and the balance stays at
		// 9800.
		assertEquals(list.getString(R.string.gold_exchange_toast_overage), toast());
		assertEquals(9800, coins(me));
	}
}
