/*
 * Tests coin transfers by account and their arrival as chat notices. The first test goes from the
 * recent-recipients screen through the account form to the detail form. It then checks both
 * balances and that the recipient is remembered. The second test sends through the API and checks
 * the receiver's chat.
 */
package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.im.BFMSingleChatActivity;

/** Transferring coins to a user by account (nothing opens the transfer screens: started with the intent). */
public class TransferActivityTest extends WalletTestBase {

	@Test
	public void coinsGoToTheAccountAndTheRecipientIsRemembered() throws Exception {
		String[] other = otherUser();
		String me = loginNewUser();
		// buyCoins(me, 0) gives 600 coins; after 250 is sent, 350 remain.
		buyCoins(me, 0);
		TransferRecentActivity recent = open(TransferRecentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TransferRecentActivity.class));
		TransferActivity byAccount = open(recent, recent.findViewById(R.id.ll_to_user), TransferActivity.class);
		// the app's own check refuses one's own id and phone
		for (String self : new String[] { me, sServer.user(me).phone }) {
			// Clears earlier toasts so toast() reports this try's message.
			ShadowToast.reset();
			type(byAccount, R.id.et_account, self);
			byAccount.findViewById(R.id.btn_next).performClick();
			assertEquals(byAccount.getString(R.string.gold_transfer_can_not_transfer_self), toast());
		}
		// Neither refusal started a screen.
		assertNull(shadowOf(byAccount).getNextStartedActivity());
		((EditText) byAccount.findViewById(R.id.et_account)).setText(other[1]);
		// other[1] is the other user's phone, used as the account.
		TransferDetailActivity detail = open(byAccount, byAccount.findViewById(R.id.btn_next),
				TransferDetailActivity.class);
		// The detail screen shows the name the server gives for that user.
		assertEquals(api(me, "/user/userbrief", "buser", other[0]).getString("name"), text(detail, R.id.tv_name));
		((EditText) detail.findViewById(R.id.et_money)).setText("250");
		((EditText) detail.findViewById(R.id.et_note)).setText("lunch");
		detail.findViewById(R.id.btn_commit).performClick();
		// btnCancel closes the success dialog, which is expected to finish both forms.
		waitForBfmDialog(detail.getString(R.string.gold_transfer_success)).findViewById(R.id.btnCancel).performClick();
		// Waits until the account form has finished as well.
		waitFor(finished(byAccount));
		assertTrue(detail.isFinishing() && byAccount.isFinishing());
		assertEquals(350, coins(me));
		assertEquals(250, coins(other[0]));

		// A new recent screen lists the receiver's id first.
		recent = open(TransferRecentActivity.class);
		assertEquals(other[0], ((ListView) recent.findViewById(R.id.lv)).getAdapter().getItem(0));
	}

	@Test
	public void aTransferReachesTheReceiverAsAChatNotice() throws Exception {
		String[] other = otherUser();
		String me = loginNewUser();
		buyCoins(other[0], 0);
		// The other user funds itself and sends 120 coins to the logged-in user.
		api(other[0], "/user/transfer", "money", "120", "remark", "for the taxi", "b_user", me);

		// the server's notice (type 7) comes over IM into the chat with the sender
		BFMSingleChatActivity chat = openChat(other[0]);
		int row = chatRow(chat, Constant.XMessage_TYPE_Transfer);
		assertTrue("transfer in the chat", row >= 0);
		ListView lv = (ListView) chat.findViewById(R.id.imui_lvChat);
		View bubble = lv.getAdapter().getView(row, null, lv);
		// The bubble must show the amount and the remark.
		assertTrue(findText(bubble, "120\u4e91\u5e01") != null && findText(bubble, "for the taxi") != null);
		assertEquals(120, coins(me));
	}
}
