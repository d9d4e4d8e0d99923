package com.garbenor.bfm.ui.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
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

	private MallTabActivity openMall() {
		GoldActivity gold = Robolectric.buildActivity(GoldActivity.class).setup().get();
		gold.findViewById(R.id.rl_mall).performClick();
		Intent i = shadowOf(gold).getNextStartedActivity();
		assertEquals(MallTabActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(MallTabActivity.class, i).setup().get();
	}

	/** Job 18: wallet "mall" opens the mall; its home loads /mall/index; the zero-yuan slot opens job 19. */
	@Test
	public void mallHomeShowsTheIndexAndOpensZeroYuan() throws Exception {
		MallGiftActivity home = (MallGiftActivity) openMall().getCurrentActivity();
		ListView lv = home.getListView();
		waitForText(lv, R.id.tv_name, "Teddy bear");
		rowWith(lv, R.id.iv_pic_1).findViewById(R.id.iv_pic_1).performClick();
		Intent z = shadowOf(home).getNextStartedActivity();
		assertEquals(MallGiftZeroActivity.class.getName(), z.getComponent().getClassName());
	}

	/** Job 20: all goods, filtered to women's gifts of 50-99 yuan, sorted by price up. */
	@Test
	public void allGoodsFilterAndSort() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MallGiftListActivity.class).putExtra("class_id", "-1");
		MallGiftListActivity a = Robolectric.buildActivity(MallGiftListActivity.class, i).setup().get();
		ListView lv = a.getListView();
		waitForText(lv, R.id.tv_name, "Silver ring");
		viewWithText(a.findViewById(R.id.nagv_sex), "女性").performClick();
		viewWithText(a.findViewById(R.id.nagv_price), "50-99元").performClick();
		a.findViewById(R.id.tv_commit_filter).performClick();
		a.findViewById(R.id.tv_sort_price_up).performClick();
		waitForText(lv, R.id.tv_name, "Chocolate box");
		assertEquals(Arrays.asList("Chocolate box", "Teddy bear"), texts(lv, R.id.tv_name));
	}

	/** Job 21: the mall's search icon; a tapped keyword fills the box and finds the goods. */
	@Test
	public void searchByKeyword() throws Exception {
		MallTabActivity tab = openMall();
		tab.findViewById(R.id.iv_search).performClick();
		Intent i = shadowOf(tab).getNextStartedActivity();
		final MallGiftSearchActivity a = Robolectric.buildActivity(MallGiftSearchActivity.class, i).setup().get();
		final ListView kw = (ListView) a.findViewById(R.id.lv_keyword);
		waitForRows(kw, 5);
		int pos = -1;
		for (int p = 0; p < kw.getAdapter().getCount(); p++) {
			if ("bear".equals(kw.getAdapter().getItem(p))) {
				pos = p;
			}
		}
		kw.performItemClick(null, pos, pos);
		assertEquals("bear", ((android.widget.EditText) a.findViewById(R.id.etSearch)).getText().toString());
		waitForText(a.getListView(), R.id.tv_name, "Teddy bear");
		assertEquals(Arrays.asList("Teddy bear"), texts(a.getListView(), R.id.tv_name));
	}

	/** Job 22: the mall's second tab lists the sellers' goods; its header link opens the seller intro. */
	@Test
	public void squareListsSellerGoods() throws Exception {
		MallTabActivity tab = openMall();
		tab.setCurrentPos(1);
		MallSquareActivity sq = (MallSquareActivity) tab.getCurrentActivity();
		ListView lv = sq.getListView();
		waitForText(lv, R.id.tv_goods_name, "Hand-knitted scarf");
		rowWith(lv, R.id.square_text_tv_right).findViewById(R.id.square_text_tv_right).performClick();
		assertEquals(TurnIntoSellerActivity.class.getName(),
				shadowOf(sq).getNextStartedActivity().getComponent().getClassName());
	}
}
