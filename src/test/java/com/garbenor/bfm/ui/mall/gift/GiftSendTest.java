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

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.MallAddressBooksActivity;
import com.garbenor.bfm.ui.mall.MallGiftBoxActivity;
import com.garbenor.bfm.ui.mall.MallTest;
import com.garbenor.bfm.ui.mall.giftbox.GiftStatusInfoActivity;
import com.garbenor.bfm.ui.mall.giftbox.MyGiftListActivity;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;

/** Sending goods as a gift, the recipient's answer, and the sender's payment. */
public class GiftSendTest extends MallTest {

	private static Callable<Boolean> toast(final Activity a, final int text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The logged-in user sends a teddy bear to the user (picked in the contacts screen). */
	private static MallGiftSendActivity sendTo(String[] friend, String remark) throws Exception {
		MallGiftDetailActivity d = openDetail("Teddy bear");
		d.findViewById(R.id.tv_send).performClick();
		choose("40 cm", "Brown");
		final MallGiftSendActivity s = open(MallGiftSendActivity.class, shadowOf(d).getNextStartedActivity());
		rowWith(s.getListView(), R.id.choose_friend_label).findViewById(R.id.choose_friend_label).performClick();
		Intent pick = shadowOf(s).getNextStartedActivity();
		assertEquals(MallAddressBooksActivity.class.getName(), pick.getComponent().getClassName());
		// the contacts screen answers with the friend tapped
		shadowOf(s).receiveResult(pick, MallAddressBooksActivity.RESULT_CODE,
				new Intent().putExtra("user", new IMContact(friend[0], "Friend")));
		((EditText) rowWith(s.getListView(), R.id.gift_info_leave_msg_et).findViewById(R.id.gift_info_leave_msg_et))
				.setText(remark);
		s.findViewById(R.id.btn_confirm).performClick();
		waitFor(toast(s, R.string.mall_gift_send_success));
		return s;
	}

	/** The order of the goods in my received ("2") or sent ("1") list, opened on its status screen. */
	private static GiftStatusInfoActivity order(boolean received, String goods) throws Exception {
		MallGiftBoxActivity box = openGiftBox();
		int row = received ? R.id.gift_box_rl_gift_i_receive : R.id.gift_box_rl_gift_i_send;
		rowWith(box.getListView(), row).findViewById(row).performClick();
		MyGiftListActivity l = open(MyGiftListActivity.class, shadowOf(box).getNextStartedActivity());
		waitForText(l.getListView(), R.id.gift_list_tv_name, goods);
		clickRow(l.getListView(), goods);
		return open(GiftStatusInfoActivity.class, shadowOf(l).getNextStartedActivity());
	}

	/** The recipient accepts the gift at a new address (status screen "confirm", then the gift screen). */
	private void accept(String[] me) throws Exception {
		loginAgain(me);
		final GiftStatusInfoActivity st = order(true, "Teddy bear");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return st.getString(R.string.mall_gift_confirm_gift_title).equals(
						((TextView) st.findViewById(R.id.gift_status_info_btn_returns)).getText().toString());
			}
		});
		st.findViewById(R.id.gift_status_info_btn_returns).performClick();
		final GiftConfirmActivity c = open(GiftConfirmActivity.class, shadowOf(st).getNextStartedActivity());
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
		logout();
	}

	/** Job 29: a friend picked, a message written: the gift is sent (shown in my sent list). */
	@Test
	public void sendAGift() throws Exception {
		String[] friend = registerOther();
		login();
		assertTrue(sendTo(friend, "Happy birthday!").isFinishing());
		GiftStatusInfoActivity st = order(false, "Teddy bear");
		assertTrue(st != null);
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

	/** Jobs 30, 31: the recipient accepts at an address; the sender then pays with coins. */
	@Test
	public void acceptedGiftIsPaidBySender() throws Exception {
		String[] friend = registerOther();
		String[] sender = registerOther();
		loginAgain(sender);
		sServer.user(sender[0]).yMoney = 10000;
		sendTo(friend, "For you");
		logout();
		accept(friend);
		loginAgain(sender);
		final GiftStatusInfoActivity st = order(false, "Teddy bear");
		final View pay = st.findViewById(R.id.gift_status_info_btn_to_pay);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.isShown();
			}
		});
		pay.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		findText(st.getWindow().getDecorView(), st.getString(R.string.pay_as_yb)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(toast(st, R.string.pay_success));
		assertEquals(10000 - 8800, sServer.user(sender[0]).yMoney);
	}

	/** Friend pay: the friend picked in the contacts screen, my address chosen; the invite is sent. */
	private static void askToPay(String[] friend) throws Exception {
		MallGiftDetailActivity d = openDetail("Teddy bear");
		d.findViewById(R.id.tv_friend_pay).performClick();
		choose("40 cm", "Brown");
		MallAddressBooksActivity ab = open(MallAddressBooksActivity.class, shadowOf(d).getNextStartedActivity());
		// the friend's row tapped
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(ab, "onContactClicked",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(IMContact.class, new IMContact(friend[0], "Friend")));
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

	/** Job 27: I ask a friend to pay for the goods, to be sent to my address. */
	@Test
	public void askAFriendToPay() throws Exception {
		String[] friend = registerOther();
		login();
		askToPay(friend);
	}

	/** Job 28: the friend asked to pay opens the request and refuses it. */
	@Test
	public void friendRefusesToPay() throws Exception {
		String[] friend = registerOther();
		String[] me = registerOther();
		loginAgain(me);
		askToPay(friend);
		logout();
		loginAgain(friend);
		GiftStatusInfoActivity st = order(false, "Teddy bear");
		// the request's notice opens the pay screen with the order id
		MallGiftSendActivity.startActivity(st, st.getIntent().getStringExtra("id"), "Other");
		final MallGiftSendActivity p = open(MallGiftSendActivity.class, shadowOf(st).getNextStartedActivity());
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
	}
}
