/*
 * Drives the wish detail screens against the test server. A test creates users and a wish through
 * the server API, logs in, opens the screen by wish id and acts on its views. It then reads the
 * wish back through "/wish/det" to see what the server stored. Visitor tests call othersWish
 * before login, so the wish belongs to a different registered user than the viewer.
 */
package com.garbenor.bfm.ui.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.OtherUser;
import com.garbenor.bfm.ui.video.Screens;
import com.garbenor.bfm.ui.video.VideoDetailActivityTest;
import com.garbenor.bfm.ui.wish.adapter.WishGoodsDetailAdapter;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.im.IMKernel;

/** A wish's detail and what can be done there. */
public class WishDetailActivityTest extends AppTest {

	/**
	 * Owner of the wish made by othersWish; its id is what a reply to the owner's blessing must
	 * carry in reply_uid.
	 */
	private OtherUser mOwner;
	private String mWish;

	/** Someone else's wish of 4 pieces (100 yuan). */
	private void othersWish() throws Exception {
		String phone = newPhone();
		// The name is "Wisher" followed by the phone number from index 7 on; the display test
		// looks only for the "Wisher" prefix.
		mOwner = OtherUser.register(phone, "Wisher" + phone.substring(7));
		// Four pieces of a 100-yuan wish make 25 per piece, the amount the helper list later shows
		// for one funded piece.
		mWish = mOwner.wish("A new bike", sServer.getUrlPrefix() + "/files/none.jpg", 4);
	}

	static WishDetailActivity open(String id) throws Exception {
		// Opens the screen with the wish id under the "id" extra and polls the activity's private
		// mWishDetail, which is set once the detail has loaded.
		final WishDetailActivity a = open(WishDetailActivity.class, new Intent().putExtra("id", id));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(a, "mWishDetail") != null;
			}
		});
		// The assert turns a wait that ends without a loaded detail into a plain failure.
		assertNotNull("detail loaded", ReflectionHelpers.getField(a, "mWishDetail"));
		forgetStartedScreens();
		return a;
	}

	private static JSONObject detail(String id) throws Exception {
		// Asks the server for the wish as the local user; tests read comm, finish_num, userlist
		// and is_finish from the answer.
		return api(IMKernel.getLocalUser(), "/wish/det", "id", id);
	}

	@Test
	public void showsTheWishItsOwnerAndGoods() throws Exception {
		othersWish();
		login();
		WishDetailActivity a = open(mWish);
		assertEquals("A new bike", a.getTextViewTitle().getText().toString());
		assertTrue(Screens.shows(a.getListView(), "Help me get A new bike"));
		assertTrue(Screens.shows(a.getListView(), "Cake for A new bike"));
		assertTrue(Screens.shows(a.getListView(), "Wisher"));
	}

	/** A blessing that replies to the owner's. */
	@Test
	public void blessTheWish() throws Exception {
		othersWish();
		// A reply_uid of "0" posts the owner's blessing as a reply to nobody.
		mOwner.post("/wish/postcomm", "wish_id", mWish, "content", "Wish me luck", "reply_uid", "0");
		login();
		final WishDetailActivity a = open(mWish);
		// Tapping the owner's blessing makes the new one a reply to it, which is why reply_uid
		// must later equal the owner's id.
		Screens.tapRow(a.getListView(), "Wish me luck");
		VideoDetailActivityTest.sendComment(a, "Happy riding");
		WishActivityTest.waitShows(a.getListView(), "Happy riding");
		// Index 0 holds the new blessing although the owner's is also stored, so the server lists
		// the latest blessing first.
		JSONObject bless = detail(mWish).getJSONArray("comm").getJSONObject(0);
		assertEquals("Happy riding", bless.getString("content"));
		assertEquals(mOwner.id, bless.getString("reply_uid"));
	}

	/** A blank blessing is not sent. */
	@Test
	public void aBlankBlessingIsRefused() throws Exception {
		othersWish();
		login();
		WishDetailActivity a = open(mWish);
		a.findViewById(R.id.tv_bless).performClick();
		VideoDetailActivityTest.sendComment(a, "  ");
		waitForToast(a.getString(R.string.video_toast_null_comment));
		assertEquals(0, detail(mWish).getJSONArray("comm").length());
	}

	private WishGoodsDetailActivity fundingScreen(WishDetailActivity a) throws Exception {
		// The click goes to the goods container inside the row, not to the row itself.
		Screens.row(a.getListView(), "Cake for A new bike").findViewById(R.id.ll_goods_container).performClick();
		Intent i = Screens.next();
		assertEquals(WishGoodsDetailActivity.class.getName(), i.getComponent().getClassName());
		// The next screen gets the whole WishDetail as a serializable extra under "wish", not just
		// its id.
		assertEquals(mWish, ((WishDetail) i.getSerializableExtra("wish")).getId());
		return open(WishGoodsDetailActivity.class, i);
	}

	/** Funding pieces makes an order; the payment stand-in answers unpaid, so nothing is funded. */
	@Test
	public void fundingUnpaidFundsNothing() throws Exception {
		othersWish();
		login();
		WishGoodsDetailActivity f = fundingScreen(open(mWish));
		WishGoodsDetailAdapter form = ReflectionHelpers.getField(f, "mWishGoodsDetailAdapter");
		form.mEditTextPiece.setText("2");
		form.mEditTextBlessMsg.setText("Ride safe");
		// Row 0 is the form; a freshly inflated row is enough to reach its commit button.
		form.getView(0, null, null).findViewById(R.id.tv_commit).performClick();
		clickSheet(f, f.getString(R.string.pay_as_alipay));
		// The failed payment leaves the funding screen open, and the server shows no funded piece
		// and no helper.
		waitForToast(f.getString(R.string.pay_fail));
		assertFalse(f.isFinishing());
		JSONObject d = detail(mWish);
		assertEquals("0", d.getString("finish_num"));
		assertEquals(0, d.getJSONArray("userlist").length());
	}

	/** Pieces are held to what is left of the wish (an emptied field becomes 1). */
	@Test
	public void fundingPiecesAreHeldToWhatIsLeft() throws Exception {
		othersWish();
		login();
		WishGoodsDetailActivity f = fundingScreen(open(mWish));
		WishGoodsDetailAdapter form = ReflectionHelpers.getField(f, "mWishGoodsDetailAdapter");
		// Nine is above the four pieces left, so the field is rewritten to 4 as soon as it
		// changes.
		form.mEditTextPiece.setText("9");
		assertEquals("4", form.mEditTextPiece.getText().toString());
		form.mEditTextPiece.setText("");
		assertEquals("1", form.mEditTextPiece.getText().toString());
	}

	/** A paid funding raises finish_num; its payer is among the helpers. */
	@Test
	public void helpersOfAFundedWish() throws Exception {
		othersWish();
		String phone = newPhone();
		String name = "Helper" + phone.substring(7);
		OtherUser fan = OtherUser.register(phone, name);
		// The helper orders one piece through the API and the server marks the order paid, with no
		// payment screen involved.
		String order = fan.post("/wish/collectalipay", "id", mWish, "num", "1", "msg", "Go!").getString("order_code");
		assertTrue(sServer.markOrderPaid(order));
		login();
		WishDetailActivity a = open(mWish);
		assertEquals("1", ((WishDetail) ReflectionHelpers.getField(a, "mWishDetail")).finish_num);
		Screens.clickItem(a.getListView(), a.getString(R.string.wish_detail_helper_title));
		Intent i = Screens.next();
		assertEquals(HelperListActivity.class.getName(), i.getComponent().getClassName());
		HelperListActivity h = open(HelperListActivity.class, i);
		WishActivityTest.waitShows(h.getListView(), name);
		assertTrue(Screens.shows(h.getListView(), "25"));
	}

	/** The owner completes the wish; it is finished. */
	@Test
	public void theOwnerCompletesTheWish() throws Exception {
		login();
		String id = WishActivityTest.myWish("Puzzle evening");
		WishDetailActivity a = open(id);
		complete(a);
		assertTrue(detail(id).getBoolean("is_finish"));
	}

	/**
	 * Completes the wish from the title's right button and its action sheet, then waits until the
	 * screen's own mWishDetail says finished, not just for the toast.
	 */
	private void complete(final WishDetailActivity a) throws Exception {
		clickTitleRight(a);
		clickSheet(a, a.getString(R.string.wish_detail_complete_wish));
		waitForToast(a.getString(R.string.wish_detail_complete_wish_success));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((WishDetail) ReflectionHelpers.getField(a, "mWishDetail")).is_finish;
			}
		});
	}

	/** A completed but unfunded wish can be revived; the phone number is checked first. */
	@Test
	public void reviveACompletedWish() throws Exception {
		login();
		String id = WishActivityTest.myWish("Puzzle morning");
		WishDetailActivity a = open(id);
		complete(a);
		View revive = a.findViewById(R.id.iv_revive);
		assertEquals(View.VISIBLE, revive.getVisibility());
		revive.performClick();
		Dialog d = Screens.dialog();
		((EditText) d.findViewById(R.id.et_name)).setText("Li Lei");
		((EditText) d.findViewById(R.id.et_contact)).setText("12345");
		((EditText) d.findViewById(R.id.et_addr)).setText("1 Park Road, Beijing");
		// The contact is checked as a phone number before anything is sent: a short one gives a
		// toast and the dialog stays open for correction.
		d.findViewById(R.id.btnOK).performClick();
		waitForToast(a.getString(R.string.reg_toast_phone_illegal));
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.et_contact)).setText("13912345678");
		d.findViewById(R.id.btnOK).performClick();
		waitForToast(a.getString(R.string.wish_detail_revive_commited));
	}
}
