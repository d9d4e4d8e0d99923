package com.garbenor.bfm.ui.my;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;
import com.garbenor.core.db.XDB;

/** Callback calls: dial, records, minutes. Nobody is called: /tel/* only keeps the records. */
public class CallActivityTest extends UserJobTest {

	/**
	 * Each test sets this from login() before calling minutes().
	 */
	private String mMe;

	/** The device's address book (the phone's contacts provider): name and number rows. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each entry is {name, number}; the list is static so the provider instance Robolectric
		 * creates and the tests share it, and it is cleared before each test so rows do not carry
		 * over.
		 */
		static final List<String[]> sRows = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The name also serves as sort_key, and the contact id is position + 1, so rows Bob
			// and Carl get ids 1 and 2; uri, projection, selection and sort are ignored, so every
			// query returns all rows in insertion order.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER });
			for (int i = 0; i < sRows.size(); ++i) {
				c.addRow(new Object[] { sRows.get(i)[0], sRows.get(i)[0], i + 1, sRows.get(i)[1] });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void addressBook() {
		Contacts.sRows.clear();
		// Registering under ContactsContract.AUTHORITY routes the app's contact queries to this
		// class.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// the ring sounds play (a short sound each)
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// A duration of 1000 ms with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	/** The call screen, as the profile's "call" and the rankings open it. */
	private CallActivity open() throws Exception {
		CallActivity call = open(CallActivity.class, new Intent(RuntimeEnvironment.getApplication(), CallActivity.class));
		// the records page asks once to read the address book
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return call;
	}

	private static Activity page(CallActivity call, int index) {
		// Calls CallActivity's getActivity(int) reflectively; the tests use index 0 for the
		// records page and index 1 for the manage page.
		return ReflectionHelpers.callInstanceMethod(call, "getActivity", ClassParameter.from(int.class, index));
	}

	private void minutes(final String n) throws Exception {
		// Polls /tel/remain until "minute" matches, then asserts so a timeout still reports the
		// values.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return n.equals(api(mMe, "/tel/remain").getString("minute"));
			}
		});
		assertEquals(n, api(mMe, "/tel/remain").getString("minute"));
	}

	@Test
	public void buyMinutesWithCoins() throws Exception {
		mMe = login();
		giveCoins(mMe, 1000);
		CallActivity call = open();
		final CallManageActiivty manage = (CallManageActiivty) page(call, 1);
		// BuyInfo is a nested class, so it is loaded by its binary name with "$".
		Class<?> buyInfo = Class.forName(CallManageActiivty.class.getName() + "$BuyInfo");
		waitForItems(manage.getListView(), buyInfo, 4);
		clickItem(manage.getListView(), buyInfo, new ItemTest() {
			@Override
			public boolean is(Object item) {
				// The price field is compared as the string "980".
				return "980".equals(ReflectionHelpers.getField(item, "price"));
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		minutes("50");
		// 980 coins buy 50 minutes, leaving 1000 - 980 = 20 coins, read back as y_money.
		assertEquals("20", api(mMe, "/user/giftlist").getString("y_money"));
	}

	/** Types the number on the in-app keys and taps "call". */
	private void dial(CallActivity call, String number) {
		KeyboardView keys = (KeyboardView) call.findViewById(R.id.keyboardView);
		// Each character is passed to the keyboard's own listener as its key code, so the activity
		// receives the char codes of the digits.
		KeyboardView.OnKeyboardActionListener l = ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
		for (char c : number.toCharArray()) {
			l.onKey(c, null);
		}
		call.findViewById(R.id.tvCall).performClick();
	}

	@Test
	public void dialANumberKeepsTheRecord() throws Exception {
		mMe = login();
		giveCoins(mMe, 1000);
		// Minutes are bought directly through the API so the call has minutes to use.
		api(mMe, "/tel/pay", "type", "1", "money", "980");
		final CallActivity call = open();
		final CallRecordActivity records = (CallRecordActivity) page(call, 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Dialing waits until the records page has loaded its list.
				return ReflectionHelpers.getField(records, "mCallContacts") != null;
			}
		});
		dial(call, "13812345678");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Records are stored in the XDB CallContact table; one dial should give exactly
				// one row.
				return XDB.getInstance().readAll(CallContact.class, true).size() == 1;
			}
		});
		assertEquals("13812345678", XDB.getInstance().readAll(CallContact.class, true).get(0).phone);
	}

	@Test
	public void phoneContactsShowWhoIsRegistered() throws Exception {
		mMe = login();
		String bob = register("Bob");
		// Bob's number is read from the server so it matches his registration, while Carl's number
		// belongs to nobody.
		Contacts.sRows.add(new String[] { "Bob", api(bob, "/user/details", "buser", bob).getString("phone") });
		Contacts.sRows.add(new String[] { "Carl", "13700000001" });
		CallActivity call = open();
		call.findViewById(R.id.viewContact).performClick();
		final CallContactListActivity list = next(call, CallContactListActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getListView().getAdapter().getCount(); ++i) {
					Object o = list.getListView().getAdapter().getItem(i);
					// The registered flags are filled in asynchronously, so the loop waits for at
					// least one of them.
					if (o instanceof CallContact && ((CallContact) o).isReg) {
						return true;
					}
				}
				return false;
			}
		});
		for (int i = 0; i < list.getListView().getAdapter().getCount(); ++i) {
			Object o = list.getListView().getAdapter().getItem(i);
			if (o instanceof CallContact) {
				CallContact c = (CallContact) o;
				assertEquals("Bob".equals(c.getName()), c.isReg);
				// Only Bob is marked registered, and his uid must be Bob's user id.
				assertEquals("Bob".equals(c.getName()) ? bob : null, c.isReg ? c.uid : null);
			}
		}
	}

	@Test
	public void callARecordAgain() throws Exception {
		mMe = login();
		giveCoins(mMe, 1000);
		api(mMe, "/tel/pay", "type", "1", "money", "980");
		CallContact old = new CallContact("1");
		old.phone = "13812345678";
		old.time = "1";
		// A stored record is placed in XDB before the records page opens, so the page lists it.
		XDB.getInstance().updateOrInsert(old, true);
		final CallRecordActivity records = (CallRecordActivity) page(open(), 0);
		waitForItems(records.getListView(), CallContact.class, 1);
		clickItem(records.getListView(), CallContact.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return true;
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Calling a record again adds a new row instead of updating the old one, so the
				// count goes from 1 to 2.
				return XDB.getInstance().readAll(CallContact.class, true).size() == 2;
			}
		});
		assertEquals(2, XDB.getInstance().readAll(CallContact.class, true).size());
	}
}
