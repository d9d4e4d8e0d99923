package com.garbenor.bfm.ui.my;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;

/** Callback calls: dial, records, minutes (J51-J53). Nobody is called: /tel/* only keeps the records. */
public class CallActivityTest extends UserJobTest {

	private String mMe;

	/** The call screen, as the profile's "call" and the rankings open it. */
	private CallActivity open() throws Exception {
		CallActivity call = start(CallActivity.class, new Intent(RuntimeEnvironment.getApplication(), CallActivity.class));
		// the records page asks once to read the address book
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return call;
	}

	private static Activity page(CallActivity call, int index) {
		return ReflectionHelpers.callInstanceMethod(call, "getActivity", ClassParameter.from(int.class, index));
	}

	private void minutes(final String n) throws Exception {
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
		Class<?> buyInfo = Class.forName(CallManageActiivty.class.getName() + "$BuyInfo");
		waitForItems(manage.getListView(), buyInfo, 4);
		clickItem(manage.getListView(), buyInfo, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return "980".equals(ReflectionHelpers.getField(item, "price"));
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		minutes("50");
		assertEquals("20", api(mMe, "/user/giftlist").getString("y_money"));
	}

	/** Types the number on the in-app keys and taps "call". */
	private void dial(CallActivity call, String number) {
		KeyboardView keys = (KeyboardView) call.findViewById(R.id.keyboardView);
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
		api(mMe, "/tel/pay", "type", "1", "money", "980");
		final CallActivity call = open();
		dial(call, "13812345678");
		final CallRecordActivity records = (CallRecordActivity) page(call, 0);
		waitForItems(records.getListView(), CallContact.class, 1);
		CallContact c = (CallContact) clickItem(records.getListView(), CallContact.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return true;
			}
		});
		assertEquals("13812345678", c.phone);
	}
}
