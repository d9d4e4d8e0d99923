package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.bfm.R;

/** Job 14: transferring coins to a user by account (nothing opens the transfer screens: started with the intent). */
public class TransferActivityTest extends WalletTestBase {

	@Test
	public void coinsGoToTheAccountAndTheRecipientIsRemembered() throws Exception {
		String[] other = otherUser();
		String me = loginNewUser();
		buyCoins(me, 0);
		TransferRecentActivity recent = build(TransferRecentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TransferRecentActivity.class));
		TransferActivity byAccount = open(recent, recent.findViewById(R.id.ll_to_user), TransferActivity.class);
		((EditText) byAccount.findViewById(R.id.et_account)).setText(other[1]);
		TransferDetailActivity detail = open(byAccount, byAccount.findViewById(R.id.btn_next),
				TransferDetailActivity.class);
		assertEquals(call(me, "/user/userbrief", "buser", other[0]).getString("name"), text(detail, R.id.tv_name));
		((EditText) detail.findViewById(R.id.et_money)).setText("250");
		((EditText) detail.findViewById(R.id.et_note)).setText("lunch");
		detail.findViewById(R.id.btn_commit).performClick();
		waitForBfmDialog(detail.getString(R.string.gold_transfer_success)).findViewById(R.id.btnCancel).performClick();
		waitFor(finishing(byAccount));
		assertTrue(detail.isFinishing() && byAccount.isFinishing());
		assertEquals(350, coins(me));
		assertEquals(250, coins(other[0]));

		recent = build(TransferRecentActivity.class);
		assertEquals(other[0], ((ListView) recent.findViewById(R.id.lv)).getAdapter().getItem(0));
	}
}
