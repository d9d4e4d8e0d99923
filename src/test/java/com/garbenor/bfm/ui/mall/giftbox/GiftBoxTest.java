/*
 * Drives the gift box, the received list, an order's status screen and returns in Robolectric,
 * with sServer (from MallTest) acting as the mall's backend for balances, shipping, return
 * handling and notices. The helpers build on each other: boxView finds a gift box item, received
 * opens the received list through it, statusIntent turns a list row into the status screen's
 * intent, and signedFor buys, ships and signs for an order. The status intent's "id" extra is the
 * order id that sServer.shipOrder takes, so shipping must happen before the status screen is
 * reopened. The button gift_status_info_btn_returns first reads sign-for and after signing reads
 * returns, and the tests rely on that order.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.MallGiftBoxActivity;
import com.garbenor.bfm.ui.mall.MallTest;

import stubserver.ImPush;

/** The gift box, my gift lists, an order's status, returns. */
public class GiftBoxTest extends MallTest {

	/**
	 * Gift box items are rows of its list view, so the view is looked up inside the row that
	 * rowWith finds rather than on the activity.
	 */
	private static View boxView(MallGiftBoxActivity box, int id) {
		return rowWith(box.getListView(), id).findViewById(id);
	}

	/** My received list (gift box "received"), waiting until it shows the goods. */
	private static MyGiftListActivity received(String goods) throws Exception {
		// A fresh gift box is opened on every call, so its counts are loaded anew from the server.
		MallGiftBoxActivity box = openGiftBox();
		boxView(box, R.id.gift_box_rl_gift_i_receive).performClick();
		// The received list is started from the intent the gift box asked to launch, because
		// Robolectric records the start without launching anything.
		MyGiftListActivity l = open(MyGiftListActivity.class,
				shadowOf(box).getNextStartedActivity());
		// The list loads asynchronously; returning earlier would hand callers an empty list to
		// click.
		waitForText(l.getListView(), R.id.gift_list_tv_name, goods);
		return l;
	}

	/** The status screen of the received order of that goods. */
	private static Intent statusIntent(String goods) throws Exception {
		MyGiftListActivity l = received(goods);
		clickRow(l.getListView(), goods);
		// Only the intent is returned, so callers choose how to start the status screen and can
		// read the order id from its "id" extra.
		return shadowOf(l).getNextStartedActivity();
	}

	/** Bought with coins, shipped and signed for: the status screen then offers returns. */
	private GiftStatusInfoActivity signedFor(String goods) throws Exception {
		// 100000 coins are more than the purchase costs, so the coin payment cannot fail on
		// balance.
		sServer.user(login()).yMoney = 100000;
		buyForMyself(goods, "500 pieces", "Mixed", "Cy Tan", R.string.pay_as_yb);
		// Confirms the dialog that follows the coin payment.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		Intent i = statusIntent(goods);
		// Shipping happens on the server before the status screen opens, so the screen loads the
		// order as shipped.
		sServer.shipOrder(i.getStringExtra("id"), "SF Express", "SF100200");
		GiftStatusInfoActivity s = status(i, R.string.mall_gift_box_gift_info_sign_for);
		// While shipped, this button reads sign-for; pressing it and confirming signs for the
		// order.
		s.findViewById(R.id.gift_status_info_btn_returns).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// waitButton blocks until the same button reads returns and hands back the screen.
		return waitButton(s, R.string.mall_gift_box_gift_info_returns);
	}

	/** The gift box counts my orders; the received list shows them; a swipe deletes one. */
	@Test
	public void giftBoxListsAndDeletes() throws Exception {
		sServer.user(login()).yMoney = 10000;
		buyForMyself("Heart puzzle", "500 pieces", "Mixed", "Di Wu", R.string.pay_as_yb);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		final MallGiftBoxActivity box = openGiftBox();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts arrive asynchronously; "1" is the single order just bought.
				return "1".equals(((TextView) boxView(box, R.id.gift_box_tv_gift_i_receive_num)).getText().toString());
			}
		});
		assertEquals("1", ((TextView) boxView(box, R.id.gift_box_tv_gift_i_receive_num)).getText().toString());
		MyGiftListActivity l = received("Heart puzzle");
		ListView lv = l.getListView();
		// The swipe removes the row locally at once; the server delete runs behind it, which is
		// why the test settles before reopening the box.
		swipeDelete(lv, "Heart puzzle");
		assertTrue(texts(lv, R.id.gift_list_tv_name).isEmpty());
		settle(500);
		// A second gift box instance reloads the count, which should now read "0".
		final MallGiftBoxActivity again = openGiftBox();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "0".equals(((TextView) boxView(again, R.id.gift_box_tv_gift_i_receive_num)).getText().toString());
			}
		});
		assertEquals("0", ((TextView) boxView(again, R.id.gift_box_tv_gift_i_receive_num)).getText().toString());
	}

	/** An order left unpaid (Alipay stand-in) is paid from its status screen, shipped, signed for. */
	@Test
	public void trackPayAndSignFor() throws Exception {
		sServer.user(login()).yMoney = 10000;
		// The order is placed with the Alipay choice and left unpaid, so its status screen shows
		// the to-pay button.
		buyForMyself("Heart puzzle", "500 pieces", "Mixed", "Ed Ma", R.string.pay_as_alipay);
		settle(500);
		Intent i = statusIntent("Heart puzzle");
		final GiftStatusInfoActivity s = open(GiftStatusInfoActivity.class, i);
		final View pay = s.findViewById(R.id.gift_status_info_btn_to_pay);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The pay button only shows once the status screen has loaded the order.
				return pay.isShown();
			}
		});
		assertTrue(pay.isShown());
		pay.performClick();
		// Idling the main looper lets the payment choices appear before the coin option is
		// searched for.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		findText(s.getWindow().getDecorView(), s.getString(R.string.pay_as_yb)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The balance goes 10000 - 3900 = 6100; getLocalUser supplies the logged-in id because
		// login's return was not kept.
		assertEquals(10000 - 3900, sServer.user(com.garbenor.im.IMKernel.getLocalUser()).yMoney);
		// the screen reloads once paid: sign-for now (not shipped yet)
		waitButton(s, R.string.mall_gift_box_gift_info_sign_for);
		settle(300);
		assertTrue(sServer.shipOrder(i.getStringExtra("id"), "SF Express", "SF100200"));
		// The old screen is finished and the same intent reopened, so the check sees the shipped
		// state rather than a stale one.
		s.finish();
		GiftStatusInfoActivity shipped = status(i, R.string.mall_gift_box_gift_info_sign_for);
		shipped.findViewById(R.id.gift_status_info_btn_returns).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitButton(shipped, R.string.mall_gift_box_gift_info_returns);
	}

	/** A signed-for order's "returns" asks for a reason and a remark and files the return, here a refund. */
	@Test
	public void applyForReturn() throws Exception {
		GiftStatusInfoActivity s = signedFor("Heart puzzle");
		s.findViewById(R.id.gift_status_info_btn_returns).performClick();
		final GoodsReturnsActivity r = open(GoodsReturnsActivity.class,
				shadowOf(s).getNextStartedActivity());
		// Picks the refund option, which the server stores as type "1".
		r.findViewById(R.id.goods_return_rb_th).performClick();
		// Committing checks the reason first (toast1), then the remark (toast2), and only then
		// files the return (toast3).
		r.findViewById(R.id.goods_return_btn_commit).performClick();
		assertEquals(r.getString(R.string.mall_gift_box_goods_returns_toast1), ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.goods_return_rl_cause).performClick();
		ListView reasons = (ListView) shadowOf(r.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupwindow_list);
		// Picks the second reason in the popup; returnRecords shows this entry as "Item damaged".
		reasons.performItemClick(null, 1, 1);
		r.findViewById(R.id.goods_return_btn_commit).performClick();
		assertEquals(r.getString(R.string.mall_gift_box_goods_returns_toast2), ShadowToast.getTextOfLatestToast());
		type(r, R.id.goods_return_et_case, "The box was crushed");
		r.findViewById(R.id.goods_return_btn_commit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return r.getString(R.string.mall_gift_box_goods_returns_toast3).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(r.getString(R.string.mall_gift_box_goods_returns_toast3), ShadowToast.getTextOfLatestToast());
		// filed as a refund ("1"), not an exchange ("2")
		assertEquals("1", list(com.garbenor.im.IMKernel.getLocalUser(), "/box/returnlist").getJSONObject(0).getString("type"));
	}

	/** The gift box's returns list shows the filed return, its details (also from notice 143), and deletes it. */
	@Test
	public void returnRecords() throws Exception {
		GiftStatusInfoActivity s = signedFor("Heart puzzle");
		s.findViewById(R.id.gift_status_info_btn_returns).performClick();
		GoodsReturnsActivity r = open(GoodsReturnsActivity.class, shadowOf(s).getNextStartedActivity());
		r.findViewById(R.id.goods_return_rl_cause).performClick();
		((ListView) shadowOf(r.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupwindow_list)).performItemClick(null, 1, 1);
		type(r, R.id.goods_return_et_case, "Wrong colour");
		r.findViewById(R.id.goods_return_btn_commit).performClick();
		// Gives the server time to file the return before the gift box's returns list is read.
		settle(500);
		MallGiftBoxActivity box = openGiftBox();
		boxView(box, R.id.gift_box_rl_returns_gift_list).performClick();
		GoodsReturnsListActivity l = open(GoodsReturnsListActivity.class, shadowOf(box).getNextStartedActivity());
		ListView lv = l.getListView();
		waitForText(lv, R.id.gift_list_tv_name, "Heart puzzle");
		clickRow(lv, "Heart puzzle");
		// Return screens carry the record id as the extra "ID", not the "id" used for orders.
		Intent details = shadowOf(l).getNextStartedActivity();
		final GoodsReturnsDetailsActivity d = start(GoodsReturnsDetailsActivity.class, details).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Wrong colour".equals(((TextView) d.findViewById(R.id.goods_returns_details_tv_case)).getText().toString());
			}
		});
		// The reason at index 1 is shown as "Item damaged".
		assertEquals("Item damaged", ((TextView) d.findViewById(R.id.goods_returns_details_tv_cause)).getText().toString());
		// the mall's notice of the dealt return opens its details
		assertTrue(sServer.dealReturn(details.getStringExtra("ID"), "Approved"));
		// dealReturn makes the mall push a refund notice; tapping its bubble must open the details
		// for the same "ID".
		assertEquals(details.getStringExtra("ID"), tap(bubble(ImPush.MALL, Constant.XMessage_TYPE_MallRefund, null)).getStringExtra("ID"));
		// The returns list opened earlier is still used to delete the record.
		swipeDelete(lv, "Heart puzzle");
		assertTrue(texts(lv, R.id.gift_list_tv_name).isEmpty());
		settle(500);
		final MallGiftBoxActivity again = openGiftBox();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Once the delete reaches the server, the returns count drops back to "0".
				return "0".equals(((TextView) boxView(again, R.id.gift_box_tv_returns_gift_num)).getText().toString());
			}
		});
		assertEquals("0", ((TextView) boxView(again, R.id.gift_box_tv_returns_gift_num)).getText().toString());
	}
}
