package com.garbenor.bfm.ui.mall.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.MallTest;
import com.garbenor.bfm.view.dialog.MallGoodsDetailDialog;

/** The goods detail, its variant dialog, and buying for myself at an address. */
public class GiftDetailTest extends MallTest {

	/** The detail of the goods so named, opened from the all-goods list as a user does. */
	static MallGiftDetailActivity openDetail(String name) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MallGiftListActivity.class).putExtra("class_id", "-1");
		MallGiftListActivity list = Robolectric.buildActivity(MallGiftListActivity.class, i).setup().get();
		waitForText(list.getListView(), R.id.tv_name, name);
		clickCell(list.getListView(), name);
		Intent d = shadowOf(list).getNextStartedActivity();
		final MallGiftDetailActivity a = Robolectric.buildActivity(MallGiftDetailActivity.class, d).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(a.getListView(), R.id.tv_name).size() > 0;
			}
		});
		return a;
	}

	/** Picks size and colour in the variant dialog that is showing and commits. */
	static void choose(String size, String color) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MallGoodsDetailDialog && d.isShowing());
		if (size != null) {
			viewWithText(d.findViewById(R.id.nagv_size), size).performClick();
		}
		if (color != null) {
			viewWithText(d.findViewById(R.id.nagv_color), color).performClick();
		}
		d.findViewById(R.id.tv_commit).performClick();
	}

	/** Job 23: the detail shows the goods; the type row's dialog picks a variant and a quantity. */
	@Test
	public void detailChoosesAVariant() throws Exception {
		MallGiftDetailActivity a = openDetail("Red roses (11)");
		assertTrue(texts(a.getListView(), R.id.tv_name).contains("Red roses (11)"));
		rowWith(a.getListView(), R.id.ll_container).findViewById(R.id.ll_container).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		viewWithText(d.findViewById(R.id.nagv_size), "Large").performClick();
		viewWithText(d.findViewById(R.id.nagv_color), "Red").performClick();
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
}
