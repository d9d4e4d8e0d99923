package com.garbenor.bfm.ui.mall.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.MallAddressBooksActivity;
import com.garbenor.bfm.ui.mall.MallTest;
import com.garbenor.bfm.ui.mall.giftbox.GiftStatusInfoActivity;
import com.garbenor.im.XMessage;

import org.json.JSONObject;

import stubserver.ImPush;

/** Sending goods as a gift or asking a friend to pay, the other side's answer, the notices each side gets. */
public class GiftSendTest extends MallTest {

	private static Callable<Boolean> toast(final Activity a, final int text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The logged-in user sends a teddy bear to the friend, picked in the mall's address book. */
	private static void sendTo(String[] friend, String remark) throws Exception {
		MallGiftDetailActivity d = openDetail("Teddy bear");
		d.findViewById(R.id.tv_send).performClick();
		choose("40 cm", "Brown");
		final MallGiftSendActivity s = open(MallGiftSendActivity.class, shadowOf(d).getNextStartedActivity());
		rowWith(s.getListView(), R.id.choose_friend_label).findViewById(R.id.choose_friend_label).performClick();
		Intent pick = shadowOf(s).getNextStartedActivity();
		assertEquals(MallAddressBooksActivity.class.getName(), pick.getComponent().getClassName());
		MallAddressBooksActivity ab = start(MallAddressBooksActivity.class, pick).setup().get();
		pickFriend(ab, friend[0]);
		shadowOf(s).receiveResult(pick, shadowOf(ab).getResultCode(), shadowOf(ab).getResultIntent());
		((EditText) rowWith(s.getListView(), R.id.gift_info_leave_msg_et).findViewById(R.id.gift_info_leave_msg_et))
				.setText(remark);
		s.findViewById(R.id.btn_confirm).performClick();
		waitFor(toast(s, R.string.mall_gift_send_success));
		assertTrue(s.isFinishing());
	}

	/** The recipient accepts the gift at a new address on the confirm screen (intent as the app built it). */
	private static void accept(Intent confirm) throws Exception {
		final GiftConfirmActivity c = start(GiftConfirmActivity.class, confirm).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Teddy bear".equals(((TextView) c.findViewById(R.id.gift_confirm_tv_gift_name)).getText().toString());
			}
		});
		c.findViewById(R.id.gift_confirm_btn_gift_accept).performClick();
		org.robolectric.android.controller.ActivityController<AddressActivity> ac = start(AddressActivity.class,
				shadowOf(c).getNextStartedActivity()).setup();
		AddressActivity addr = ac.get();
		addAddress(addr, "Fay Ho");
		ac.pause().resume();
		waitForText(addr.getListView(), R.id.address_list_item_tv_name, "Fay Ho");
		clickRow(addr.getListView(), "Fay Ho");
		addr.findViewById(R.id.address_choose_btn_confirm).performClick();
		waitFor(toast(addr, R.string.mall_gift_receive_success));
		assertEquals(addr.getString(R.string.mall_gift_receive_success), ShadowToast.getTextOfLatestToast());
	}

	/** Error check: a gift needs a message. */
	@Test
	public void sendNeedsAMessage() throws Exception {
		login();
		MallGiftDetailActivity d = openDetail("Teddy bear");
		d.findViewById(R.id.tv_send).performClick();
		choose("40 cm", "Brown");
		MallGiftSendActivity s = open(MallGiftSendActivity.class, shadowOf(d).getNextStartedActivity());
		s.findViewById(R.id.btn_confirm).performClick();
		assertEquals(s.getString(R.string.mall_gift_send_remark), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A gift sent to a friend comes to him as 138, whose "accept" opens the confirm
	 * screen; once he accepts, 139 comes to me and opens the pay screen, where I pay with coins.
	 * Shipped, it comes to him as 142 from the mall; signed for, as 141 to me.
	 */
	@Test
	public void giftOfferedAcceptedAndPaid() throws Exception {
		String[] friend = registerOther();
		String[] me = registerOther();
		friends(friend, me);
		sServer.user(me[0]).yMoney = 10000;
		sendTo(friend, "For you");
		logout();
		loginAgain(friend);
		View offer = bubble(me[0], Constant.XMessage_TYPE_MallSendOrInviteRequest, "1");
		assertEquals(View.VISIBLE, offer.findViewById(R.id.tv_accept).getVisibility());
		Intent confirm = tap(offer);
		assertEquals(GiftConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		accept(confirm);
		logout();
		loginAgain(me);
		View accepted = bubble(friend[0], Constant.XMessage_TYPE_MallSIRPositive, "1");
		String id = new JSONObject(((XMessage) accepted.getTag()).getContent()).getString("id");
		final MallGiftSendActivity p = start(MallGiftSendActivity.class, tap(accepted)).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "For you".equals(((EditText) rowWith(p.getListView(), R.id.gift_info_leave_msg_et).findViewById(
						R.id.gift_info_leave_msg_et)).getText().toString());
			}
		});
		p.findViewById(R.id.btn_confirm).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		findText(p.getWindow().getDecorView(), p.getString(R.string.pay_as_yb)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(toast(p, R.string.pay_success));
		assertEquals(10000 - 8800, sServer.user(me[0]).yMoney);

		// shipped: the mall's 142 to him opens the status, where he signs for it; 141 comes to me
		assertTrue(sServer.shipOrder(id, "SF Express", "SF300400"));
		logout();
		loginAgain(friend);
		Intent shipped = tap(bubble(ImPush.MALL, Constant.XMessage_TYPE_MallDelivery, "2"));
		assertEquals(id, shipped.getStringExtra("id"));
		GiftStatusInfoActivity st = status(shipped, R.string.mall_gift_box_gift_info_sign_for);
		st.findViewById(R.id.gift_status_info_btn_returns).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitButton(st, R.string.mall_gift_box_gift_info_returns);
		logout();
		loginAgain(me);
		Intent signed = tap(bubble(friend[0], Constant.XMessage_TYPE_MallSIReceived, "1"));
		assertEquals(GiftStatusInfoActivity.class.getName(), signed.getComponent().getClassName());
		assertEquals(id, signed.getStringExtra("id"));
	}

	/** Friend pay: the friend picked in the mall's address book, my address chosen; the invite is sent. */
	private static void askToPay(String[] friend) throws Exception {
		MallGiftDetailActivity d = openDetail("Teddy bear");
		d.findViewById(R.id.tv_friend_pay).performClick();
		choose("40 cm", "Brown");
		MallAddressBooksActivity ab = start(MallAddressBooksActivity.class, shadowOf(d).getNextStartedActivity())
				.setup().get();
		pickFriend(ab, friend[0]);
		org.robolectric.android.controller.ActivityController<AddressActivity> ac = start(AddressActivity.class,
				shadowOf(ab).getNextStartedActivity()).setup();
		AddressActivity addr = ac.get();
		addAddress(addr, "Gus Li");
		ac.pause().resume();
		waitForText(addr.getListView(), R.id.address_list_item_tv_name, "Gus Li");
		clickRow(addr.getListView(), "Gus Li");
		addr.findViewById(R.id.address_choose_btn_confirm).performClick();
		waitFor(toast(addr, R.string.mall_gift_invite_success));
		assertEquals(addr.getString(R.string.mall_gift_invite_success), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * I ask a friend to pay; to him it comes as 138, whose "pay" opens the pay screen,
	 * where he refuses; 140 then comes to me and opens the order's status.
	 */
	@Test
	public void friendAskedToPayRefuses() throws Exception {
		String[] friend = registerOther();
		String[] me = registerOther();
		friends(friend, me);
		askToPay(friend);
		logout();
		loginAgain(friend);
		View ask = bubble(me[0], Constant.XMessage_TYPE_MallSendOrInviteRequest, "2");
		assertEquals(View.VISIBLE, ask.findViewById(R.id.tv_pay).getVisibility());
		final MallGiftSendActivity p = start(MallGiftSendActivity.class, tap(ask)).setup().get();
		final String reject = p.getString(R.string.mall_gift_confirm_gift_title_btn);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(p.getWindow().getDecorView(), reject) != null;
			}
		});
		findText(p.getWindow().getDecorView(), reject).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(toast(p, R.string.mall_gift_reject_success));
		assertEquals(p.getString(R.string.mall_gift_reject_success), ShadowToast.getTextOfLatestToast());
		logout();
		loginAgain(me);
		Intent refused = tap(bubble(friend[0], Constant.XMessage_TYPE_MallSIRNegative, "2"));
		assertEquals(GiftStatusInfoActivity.class.getName(), refused.getComponent().getClassName());
		assertEquals(new JSONObject(((XMessage) ask.getTag()).getContent()).getString("id"), refused.getStringExtra("id"));
	}
}
