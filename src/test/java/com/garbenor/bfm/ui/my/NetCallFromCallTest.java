/*
 * Follows one path from the call screen to a net call. The dialog CallActivity shows is accepted
 * and its viewKeyboard view is pressed, which must start CallAddressBooksActivity. There the
 * befriended IM user's row is clicked, and the NetCallActivity that starts must show that user's
 * name with the call layout visible. The system contacts provider is replaced by
 * CallActivityTest.Contacts, and each Intent is checked by class before open() starts it.
 */
package com.garbenor.bfm.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.netcall.NetCallActivity;
import com.garbenor.bfm.ui.im.ImJobTest;
import com.garbenor.im.IMContact;

/** A net call to an IM friend from the call screen's address book (signalling only). */
public class NetCallFromCallTest extends ImJobTest {

	@Test
	public void keyboardAddressBookCallsTheFriend() throws Exception {
		// newUser returns an array whose first element is the id. That id is compared with
		// IMContact.getId and with the net call's "id" extra.
		final String[] friend = newUser("Nell");
		befriend(friend, newUser("Ned"));
		// Registers the test contacts provider under ContactsContract.AUTHORITY, so the call
		// screens read contacts from it.
		Robolectric.setupContentProvider(CallActivityTest.Contacts.class, ContactsContract.AUTHORITY);
		CallActivity call = open(CallActivity.class, new Intent(RuntimeEnvironment.getApplication(), CallActivity.class));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		call.findViewById(R.id.viewKeyboard).performClick();
		Intent next = shadowOf(call).getNextStartedActivity();
		assertEquals(CallAddressBooksActivity.class.getName(), next.getComponent().getClassName());

		CallAddressBooksActivity book = open(CallAddressBooksActivity.class, next);
		final ListView lv = book.getListView();
		// A one-element array lets the anonymous Callable store the index it finds. A value of -1
		// means no matching row yet.
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter a = lv.getAdapter();
				// Rows that are not IMContact are skipped. If several rows match, the last index
				// wins.
				for (int i = 0; i < a.getCount(); i++) {
					if (a.getItem(i) instanceof IMContact && friend[0].equals(((IMContact) a.getItem(i)).getId())) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		// The click passes a freshly built row view, with the found index as both position and id.
		lv.performItemClick(lv.getAdapter().getView(row[0], null, lv), row[0], row[0]);
		next = shadowOf(book).getNextStartedActivity();
		assertEquals(NetCallActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(friend[0], next.getStringExtra("id"));

		NetCallActivity net = open(NetCallActivity.class, next);
		final TextView name = (TextView) net.findViewById(R.id.tv_netcall_name);
		// The caller name is filled in later, so the wait ends once it is non-empty. It must then
		// read "Nell", with layout_call visible.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.getText().length() > 0;
			}
		});
		assertEquals("Nell", name.getText().toString());
		assertEquals(View.VISIBLE, net.findViewById(R.id.layout_call).getVisibility());
	}
}
