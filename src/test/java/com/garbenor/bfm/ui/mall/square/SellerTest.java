package com.garbenor.bfm.ui.mall.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.MallGiftBoxActivity;
import com.garbenor.bfm.ui.mall.MallTest;

import stubserver.ImPush;

/** Applying as a seller: the intro, the base-info step, the ID-card step, the fee, the result. */
public class SellerTest extends MallTest {

	/** The ID-card step, reached from the gift box's "apply seller" over the intro and step 1. */
	private ApplyForSellerIDCardActivity idCardStep() throws Exception {
		MallGiftBoxActivity box = openGiftBox();
		rowWith(box.getListView(), R.id.gift_box_rl_apply_seller).findViewById(R.id.gift_box_rl_apply_seller).performClick();
		TurnIntoSellerActivity intro = open(TurnIntoSellerActivity.class, shadowOf(box).getNextStartedActivity());
		intro.findViewById(R.id.turn_into_seller_btn_apply).performClick();
		ApplyForSellerActivity step1 = open(ApplyForSellerActivity.class, shadowOf(intro).getNextStartedActivity());
		type(step1, R.id.et_apply_for_seller_name, "Hua Chen");
		type(step1, R.id.et_apply_for_seller_phone_num, "13812345678");
		type(step1, R.id.et_apply_for_seller_addr, "Hangzhou");
		type(step1, R.id.et_apply_for_seller_contact_addr, "8 West Lake Road");
		type(step1, R.id.et_apply_for_seller_operate_category, "Flowers");
		type(step1, R.id.et_apply_for_seller_id_num, "33010219900101123X");
		findText(step1.getWindow().getDecorView(), step1.getString(R.string.apply_for_seller_next)).performClick();
		Intent i = shadowOf(step1).getNextStartedActivity();
		assertEquals(ApplyForSellerIDCardActivity.class.getName(), i.getComponent().getClassName());
		return open(ApplyForSellerIDCardActivity.class, i);
	}

	/**
	 * With the three ID photos the fee is asked; paid (the Alipay stand-in told by the test
	 * to answer paid, the payment's notify marked on the server), the photos go up and the
	 * application is filed; the review's result comes from the mall as 144.
	 */
	@Test
	public void applyPayAndHearTheResult() throws Exception {
		final String me = login();
		final ApplyForSellerIDCardActivity a = idCardStep();
		choosePhotoByCamera(a, R.id.iv_add_id_card_pic1);
		choosePhotoByCamera(a, R.id.iv_add_id_card_pic2);
		choosePhotoByCamera(a, R.id.iv_add_own_id_card_pic);
		findText(a.getWindow().getDecorView(), a.getString(R.string.refer)).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");
		findText(a.getWindow().getDecorView(), a.getString(R.string.pay_as_alipay)).performClick();
		// the fee order is made; its payment notify reaches the server before the app files
		for (long end = System.currentTimeMillis() + 60000; sServer.lastUnpaidOrder(me) == null
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertTrue(sServer.markOrderPaid(sServer.lastUnpaidOrder(me)));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.apply_for_seller_result_toast).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(a.isFinishing());
		assertTrue(sServer.reviewSeller(sServer.sellerApplication(me), true, "Your shop is open"));
		View result = bubble(ImPush.MALL, Constant.XMessage_TYPE_MallApplySeller, null);
		assertEquals("Your shop is open", ((TextView) result.findViewById(R.id.textView)).getText().toString());
	}

	/** Error check: the ID-card step needs all three photos. */
	@Test
	public void idCardStepNeedsThreePhotos() throws Exception {
		login();
		ApplyForSellerIDCardActivity a = idCardStep();
		choosePhotoByCamera(a, R.id.iv_add_id_card_pic1);
		findText(a.getWindow().getDecorView(), a.getString(R.string.refer)).performClick();
		assertEquals(a.getString(R.string.apply_for_seller_identity_auth_toast), ShadowToast.getTextOfLatestToast());
	}
}
