/*
 * Runs the mall's list screens under Robolectric against goods served by sServer: the home index,
 * all goods with filter and sort, keyword search, the sellers' square, module and zero-yuan lists,
 * likes, and the goods picker used for wishes. Most tests enter the way a user does: the wallet
 * screen's mall entry opens MallTabActivity, whose current tab activity is then driven. Each check
 * first waits for a known goods name to appear, so clicks happen only after the asynchronous load.
 * Helpers from MallTest locate rows and cells by id or by shown text.
 */
package com.garbenor.bfm.ui.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.GoldActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftDetailActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftListActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftZeroActivity;
import com.garbenor.bfm.ui.mall.square.TurnIntoSellerActivity;

/** The mall's lists: home, all goods, search, square. */
public class MallHomeTest extends MallTest {

	/**
	 * Goes through GoldActivity's mall entry, checks that the started intent targets
	 * MallTabActivity, and opens it with that same intent so the tab receives the real extras.
	 */
	private MallTabActivity openMall() {
		GoldActivity gold = open(GoldActivity.class, null);
		gold.findViewById(R.id.rl_mall).performClick();
		Intent i = shadowOf(gold).getNextStartedActivity();
		assertEquals(MallTabActivity.class.getName(), i.getComponent().getClassName());
		return open(MallTabActivity.class, i);
	}

	/** Wallet "mall" opens the mall; its home loads /mall/index; the zero-yuan slot opens the zero-yuan page. */
	@Test
	public void mallHomeShowsTheIndexAndOpensZeroYuan() throws Exception {
		// The tab host's first page is the home, MallGiftActivity.
		MallGiftActivity home = (MallGiftActivity) openMall().getCurrentActivity();
		ListView lv = home.getListView();
		waitForText(lv, R.id.tv_name, "Teddy bear");
		// rowWith returns the first row holding iv_pic_1, which is the zero-yuan slot.
		rowWith(lv, R.id.iv_pic_1).findViewById(R.id.iv_pic_1).performClick();
		Intent z = shadowOf(home).getNextStartedActivity();
		assertEquals(MallGiftZeroActivity.class.getName(), z.getComponent().getClassName());
	}

	/** All goods, filtered to women's gifts of 50-99 yuan, sorted by price up. */
	@Test
	public void allGoodsFilterAndSort() throws Exception {
		// class_id "-1" selects the list of all goods.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MallGiftListActivity.class).putExtra("class_id", "-1");
		MallGiftListActivity a = open(MallGiftListActivity.class, i);
		ListView lv = a.getListView();
		waitForText(lv, R.id.tv_name, "Silver ring");
		a.findViewById(R.id.fl_filter).performClick();
		// Filter options are matched by their exact shown labels, so the chosen strings must equal
		// the displayed text.
		findText(a.findViewById(R.id.nagv_sex), "女性").performClick();
		findText(a.findViewById(R.id.nagv_price), "50-99元").performClick();
		a.findViewById(R.id.tv_commit_filter).performClick();
		a.findViewById(R.id.fl_sort).performClick();
		a.findViewById(R.id.tv_sort_price_up).performClick();
		// "Chocolate box" shows only after the filtered reload, and the next line expects exactly
		// these two goods, cheaper first.
		waitForText(lv, R.id.tv_name, "Chocolate box");
		assertEquals(Arrays.asList("Chocolate box", "Teddy bear"), texts(lv, R.id.tv_name));
	}

	/** The mall's search icon; a tapped keyword fills the box and finds the goods. */
	@Test
	public void searchByKeyword() throws Exception {
		MallTabActivity tab = openMall();
		tab.findViewById(R.id.iv_search).performClick();
		Intent i = shadowOf(tab).getNextStartedActivity();
		final MallGiftSearchActivity a = open(MallGiftSearchActivity.class, i);
		final ListView kw = (ListView) a.findViewById(R.id.lv_keyword);
		// Waits until 5 keyword rows are shown before searching for "bear".
		waitForRows(kw, 5);
		// pos stays -1 if no keyword equals "bear"; if several do, the last one wins.
		int pos = -1;
		for (int p = 0; p < kw.getAdapter().getCount(); p++) {
			if ("bear".equals(kw.getAdapter().getItem(p))) {
				pos = p;
			}
		}
		// The item click is sent without a row view, so the search reacts to the position alone.
		kw.performItemClick(null, pos, pos);
		assertEquals("bear", ((android.widget.EditText) a.findViewById(R.id.etSearch)).getText().toString());
		waitForText(a.getListView(), R.id.tv_name, "Teddy bear");
		assertEquals(Arrays.asList("Teddy bear"), texts(a.getListView(), R.id.tv_name));
	}

	/** The mall's second tab lists the sellers' goods; its header link opens the seller intro. */
	@Test
	public void squareListsSellerGoods() throws Exception {
		MallTabActivity tab = openMall();
		// Position 1 is the square tab, and getCurrentActivity then returns it.
		tab.setCurrentPos(1);
		MallSquareActivity sq = (MallSquareActivity) tab.getCurrentActivity();
		ListView lv = sq.getListView();
		waitForText(lv, R.id.tv_goods_name, "Hand-knitted scarf");
		rowWith(lv, R.id.square_text_tv_right).findViewById(R.id.square_text_tv_right).performClick();
		assertEquals(TurnIntoSellerActivity.class.getName(),
				shadowOf(sq).getNextStartedActivity().getComponent().getClassName());
	}

	/** The home's first module slot opens that module's goods, each opening its detail. */
	@Test
	public void moduleListsItsGoods() throws Exception {
		MallGiftActivity home = (MallGiftActivity) openMall().getCurrentActivity();
		ListView lv = home.getListView();
		waitForText(lv, R.id.tv_name, "Teddy bear");
		// iv_pic_2 is the first module slot. It opens MallGiftZeroActivity, reused here for the
		// module's goods.
		rowWith(lv, R.id.iv_pic_2).findViewById(R.id.iv_pic_2).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		MallGiftZeroActivity m = open(MallGiftZeroActivity.class, i);
		waitForText(m.getListView(), R.id.tv_name, "Pearl necklace");
		// The module's goods must appear in exactly this order.
		assertEquals(Arrays.asList("Red roses (11)", "Spring bouquet", "Silver ring", "Pearl necklace"),
				texts(m.getListView(), R.id.tv_name));
		clickCell(m.getListView(), "Silver ring");
		assertEquals(MallGiftDetailActivity.class.getName(),
				shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** The zero-yuan page (logged in) lists the gifts that cost fans. */
	@Test
	public void zeroYuanListsFansGifts() throws Exception {
		// The zero-yuan page lists fan-priced gifts only for a logged-in user.
		loginNewUser();
		MallGiftActivity home = (MallGiftActivity) openMall().getCurrentActivity();
		waitForText(home.getListView(), R.id.tv_name, "Teddy bear");
		rowWith(home.getListView(), R.id.iv_pic_1).findViewById(R.id.iv_pic_1).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		MallGiftZeroActivity z = open(MallGiftZeroActivity.class, i);
		waitForText(z.getListView(), R.id.tv_name, "Lucky keyring");
		assertEquals(Arrays.asList("Lucky keyring"), texts(z.getListView(), R.id.tv_name));
	}

	/** Liking a hot goods on the home is kept by the server (shown liked on the next visit). */
	@Test
	public void likeAHotGoods() throws Exception {
		loginNewUser();
		MallGiftActivity home = (MallGiftActivity) openMall().getCurrentActivity();
		ListView lv = home.getListView();
		waitForText(lv, R.id.tv_name, "Teddy bear");
		hotRow(lv, "Teddy bear").findViewById(R.id.tv_like).performClick();
		// Gives the like request 500 ms to reach the server before the mall is opened again.
		settle(500);
		// A fresh mall instance reloads the home, so the liked state can only come from the
		// server.
		MallGiftActivity again = (MallGiftActivity) openMall().getCurrentActivity();
		waitForText(again.getListView(), R.id.tv_like, home.getString(R.string.mall_gift_hot_liked));
		assertEquals(home.getString(R.string.mall_gift_hot_liked),
				((android.widget.TextView) hotRow(again.getListView(), "Teddy bear").findViewById(R.id.tv_like)).getText().toString());
	}

	/**
	 * Returns the first row that has a like view and shows the name, or null. Each row is newly
	 * built from the adapter, so the check does not depend on what is on screen.
	 */
	private static View hotRow(ListView lv, String name) {
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			View v = lv.getAdapter().getView(p, null, lv);
			if (v.findViewById(R.id.tv_like) != null && findText(v, name) != null) {
				return v;
			}
		}
		return null;
	}

	/** The wish's goods picker lists all goods in select mode; the detail offers "add to wish". */
	@Test
	public void pickGoodsForAWish() throws Exception {
		MallForWishActivity w = open(MallForWishActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MallForWishActivity.class));
		// The wish picker hosts MallGiftListActivity as its current page.
		MallGiftListActivity list = (MallGiftListActivity) w.getCurrentActivity();
		waitForText(list.getListView(), R.id.tv_name, "Teddy bear");
		clickCell(list.getListView(), "Teddy bear");
		Intent i = shadowOf(list).getNextStartedActivity();
		// The detail is opened in select mode, and that is what makes the "add to wish" action
		// available.
		assertTrue(i.getBooleanExtra("is_select", false));
		MallGiftDetailActivity d = open(MallGiftDetailActivity.class, i);
		waitForText(d.getListView(), R.id.tv_name, "Teddy bear");
		// The action is found by its text anywhere in the window, not inside the list.
		findText(d.getWindow().getDecorView(), d.getString(R.string.wish_add_goods_to_wish)).performClick();
		assertEquals(com.garbenor.bfm.ui.wish.WishAddGoodsActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}
}
