package com.garbenor.bfm.ui.mall.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.view.View;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.MallTest;

/** The goods detail, its variant dialog, and buying for myself at an address. */
public class GiftDetailTest extends MallTest {

	/** The detail shows the goods; the type row's dialog picks a variant and a quantity. */
	@Test
	public void detailChoosesAVariant() throws Exception {
		MallGiftDetailActivity a = openDetail("Red roses (11)");
		assertTrue(texts(a.getListView(), R.id.tv_name).contains("Red roses (11)"));
		rowWith(a.getListView(), R.id.ll_container).findViewById(R.id.ll_container).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		findText(d.findViewById(R.id.nagv_size), "Large").performClick();
		findText(d.findViewById(R.id.nagv_color), "Red").performClick();
		d.findViewById(R.id.iv_plus).performClick();
		d.findViewById(R.id.tv_commit).performClick();
		assertTrue(texts(a.getListView(), R.id.tv_name).toString(),
				texts(a.getListView(), R.id.tv_name).contains(a.getString(R.string.mall_gift_detail_selected, "Large", "Red", "2")));
	}

	/** Error check: the dialog does not commit without a colour. */
	@Test
	public void variantNeedsAColour() throws Exception {
		MallGiftDetailActivity a = openDetail("Red roses (11)");
		a.findViewById(R.id.tv_self_pay).performClick();
		choose("Small", null);
		assertEquals(a.getString(R.string.mall_gift_detail_no_select_color), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	/** Buying for myself: add an address, choose it, pay with coins. */
	@Test
	public void buyForMyselfWithCoins() throws Exception {
		String me = loginNewUser();
		sServer.user(me).yMoney = 10000;
		ActivityController<AddressActivity> c = payForMyself("Heart puzzle", "500 pieces", "Mixed");
		AddressActivity addr = c.get();
		addAddress(addr, "Ann Lee");
		c.pause().resume();
		waitForText(addr.getListView(), R.id.address_list_item_tv_name, "Ann Lee");
		clickRow(addr.getListView(), "Ann Lee");
		addr.findViewById(R.id.address_choose_btn_confirm).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		findText(addr.getWindow().getDecorView(), addr.getString(R.string.pay_as_yb)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(finished(addr));
		assertEquals(addr.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
		assertEquals(10000 - 3900, sServer.user(me).yMoney);
	}

	/** Error check: no address chosen, no order. */
	@Test
	public void payNeedsAnAddress() throws Exception {
		loginNewUser();
		AddressActivity addr = payForMyself("Heart puzzle", "500 pieces", "Mixed").get();
		addr.findViewById(R.id.address_choose_btn_confirm).performClick();
		assertEquals(addr.getString(R.string.mall_gift_address_no_address), ShadowToast.getTextOfLatestToast());
	}

	/** A swiped address is deleted on the server and from the list. */
	@Test
	public void deleteAnAddress() throws Exception {
		loginNewUser();
		ActivityController<AddressActivity> c = payForMyself("Heart puzzle", "500 pieces", "Mixed");
		final AddressActivity addr = c.get();
		addAddress(addr, "Bob Old");
		c.pause().resume();
		final android.widget.ListView lv = addr.getListView();
		waitForText(lv, R.id.address_list_item_tv_name, "Bob Old");
		swipeDelete(lv, "Bob Old");
		assertTrue(texts(lv, R.id.address_list_item_tv_name).isEmpty());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return addr.getString(R.string.mall_gift_address_delete_success).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// the list reloads from the server: the address stays gone
		c.pause().resume();
		settle(1000);
		assertTrue(texts(lv, R.id.address_list_item_tv_name).isEmpty());
	}
}
