package com.garbenor.bfm.ui.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.daimajia.swipe.SwipeLayout;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.GoldActivity;
import com.garbenor.bfm.ui.mall.gift.AddNewAddressActivity;
import com.garbenor.bfm.ui.mall.gift.AddressActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftDetailActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftListActivity;
import com.garbenor.bfm.ui.mall.giftbox.GiftStatusInfoActivity;
import com.garbenor.bfm.view.dialog.MallGoodsDetailDialog;

import java.util.concurrent.Callable;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.ui.im.BFMSingleChatActivity;
import com.garbenor.im.IMContact;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;
import android.widget.TextView;

/** Shared steps of the mall tests. */
public abstract class MallTest extends AppTest {

	/** The first row view of the list that holds a view with this id. */
	protected static View rowWith(ListView lv, int id) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (v != null && v.findViewById(id) != null) {
				return v;
			}
		}
		return null;
	}

	/** Waits until the list shows a view with this id whose text is this. */
	protected static void waitForText(final ListView lv, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(lv, id).contains(text);
			}
		});
	}

	/** Swipes open each shown row of the list that shows this text and taps its delete view. */
	protected static void swipeDelete(ListView lv, String text) {
		for (int p = 0; p < lv.getChildCount(); p++) {
			if (findText(lv.getChildAt(p), text) != null) {
				((SwipeLayout) lv.getChildAt(p)).open(false);
				lv.getChildAt(p).findViewById(R.id.viewDelete).performClick();
			}
		}
	}

	/** Taps the grid cell (or other clickable) that shows this text in some row of the list. */
	protected static void clickCell(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = findText(a.getView(i, null, lv), text);
			while (v != null && !v.hasOnClickListeners()) {
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			if (v != null) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no cell shows " + text);
	}

	/** Taps the list row that shows this text (the list's item click). */
	protected static void clickRow(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (findText(v, text) != null) {
				lv.performItemClick(v, i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The detail of the goods so named, opened from the all-goods list as a user does. */
	protected static MallGiftDetailActivity openDetail(String name) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MallGiftListActivity.class).putExtra("class_id", "-1");
		MallGiftListActivity list = open(MallGiftListActivity.class, i);
		waitForText(list.getListView(), R.id.tv_name, name);
		clickCell(list.getListView(), name);
		Intent d = shadowOf(list).getNextStartedActivity();
		final MallGiftDetailActivity a = open(MallGiftDetailActivity.class, d);
		waitForText(a.getListView(), R.id.tv_name, name);
		return a;
	}

	/** Picks size and colour in the variant dialog that is showing and commits. */
	protected static void choose(String size, String color) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MallGoodsDetailDialog && d.isShowing());
		if (size != null) {
			findText(d.findViewById(R.id.nagv_size), size).performClick();
		}
		if (color != null) {
			findText(d.findViewById(R.id.nagv_color), color).performClick();
		}
		d.findViewById(R.id.tv_commit).performClick();
	}

	/** Adds an address over AddNewAddressActivity (opened from the address screen's "+"). */
	protected static void addAddress(AddressActivity addr, String name) throws Exception {
		addr.findViewById(R.id.address_iv_add).performClick();
		Intent i = shadowOf(addr).getNextStartedActivity();
		AddNewAddressActivity add = open(AddNewAddressActivity.class, i);
		type(add, R.id.address_add_new_et_name, name);
		type(add, R.id.address_add_new_et_phone, "13800000000");
		type(add, R.id.address_add_new_et_code, "310000");
		type(add, R.id.address_add_new_et_addr, "1 Lake Road");
		add.findViewById(R.id.address_add_new_tv_city).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.appview_area_positive).performClick();
		findText(add.getWindow().getDecorView(), add.getString(R.string.btn_save)).performClick();
		waitFor(finished(add));
		assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
	}

	/** The address screen for buying the goods so named for myself (variant picked in the dialog). */
	protected static ActivityController<AddressActivity> payForMyself(String goods, String size, String color) throws Exception {
		MallGiftDetailActivity a = openDetail(goods);
		a.findViewById(R.id.tv_self_pay).performClick();
		choose(size, color);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), i.getComponent().getClassName());
		return start(AddressActivity.class, i).setup();
	}

	/** Buys the goods for myself at a new address; pay is the action sheet's button text. */
	protected static AddressActivity buyForMyself(String goods, String size, String color, String addressName, int pay)
			throws Exception {
		ActivityController<AddressActivity> c = payForMyself(goods, size, color);
		AddressActivity addr = c.get();
		addAddress(addr, addressName);
		c.pause().resume();
		waitForText(addr.getListView(), R.id.address_list_item_tv_name, addressName);
		clickRow(addr.getListView(), addressName);
		addr.findViewById(R.id.address_choose_btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		findText(addr.getWindow().getDecorView(), addr.getString(pay)).performClick();
		return addr;
	}

	/** The mall's gift box tab. */
	protected static MallGiftBoxActivity openGiftBox() {
		GoldActivity gold = open(GoldActivity.class, null);
		gold.findViewById(R.id.rl_mall).performClick();
		MallTabActivity tab = open(MallTabActivity.class, shadowOf(gold).getNextStartedActivity());
		tab.setCurrentPos(2);
		return (MallGiftBoxActivity) tab.getCurrentActivity();
	}

	/**
	 * Another user, registered on the stand-in server as the register screens do it (the account
	 * helper's screens can't run twice in one test): { id, phone, password }.
	 */
	protected static String[] registerOther() throws Exception {
		String phone = newPhone();
		return newUser(phone, "Other" + phone.substring(7), "1");
	}

	/** The status screen opened with the intent, once its main button reads so. */
	protected static GiftStatusInfoActivity status(Intent i, int buttonText) throws Exception {
		return waitButton(start(GiftStatusInfoActivity.class, i).setup().get(), buttonText);
	}

	/** Waits until the status screen's main button reads so (after a reload). */
	protected static GiftStatusInfoActivity waitButton(final GiftStatusInfoActivity s, final int buttonText) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return s.getString(buttonText).equals(
						((TextView) s.findViewById(R.id.gift_status_info_btn_returns)).getText().toString());
			}
		});
		assertEquals(s.getString(buttonText), ((TextView) s.findViewById(R.id.gift_status_info_btn_returns)).getText().toString());
		return s;
	}

	/** Users a and b made friends (AppTest.befriend); b stays logged in, its card loaded. */
	protected String friends(String[] a, String[] b) throws Exception {
		befriend(a, b);
		forgetStartedScreens();
		return waitForCard(b[0]);
	}

	/** Taps the friend's row in the mall's address book, as a user picks a contact. */
	protected static void pickFriend(MallAddressBooksActivity ab, String id) throws Exception {
		final ListView lv = ab.getListView();
		final IMContact friend = new IMContact(id, null);
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < lv.getCount(); i++) {
					if (friend.equals(lv.getItemAtPosition(i))) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		assertTrue("friend listed", row[0] >= 0);
		lv.performItemClick(lv.getAdapter().getView(row[0], null, lv), row[0], row[0]);
	}

	/**
	 * The bubble of the message of that type (and subtype, if not null) in the chat with chatId,
	 * opened as the recent chats open it, once the notice has come in.
	 */
	protected static View bubble(String chatId, final int type, final String subtype) throws Exception {
		Intent i = ActivityType.createIntent(RuntimeEnvironment.getApplication(), 1).putExtra("id", chatId);
		BFMSingleChatActivity chat = start(BFMSingleChatActivity.class, i).setup().get();
		final ListView lv = (ListView) chat.findViewById(R.id.imui_lvChat);
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int p = 0; p < lv.getCount(); p++) {
					Object o = lv.getItemAtPosition(p);
					if (o instanceof XMessage && ((XMessage) o).getType() == type
							&& (subtype == null || subtype.equals(((XMessage) o).getExtString()))) {
						row[0] = p;
					}
				}
				return row[0] >= 0;
			}
		});
		assertTrue("message " + type + " in the chat with " + chatId, row[0] >= 0);
		return lv.getAdapter().getView(row[0], null, lv).findViewById(R.id.imui_viewContent);
	}

	/** Taps the bubble; the intent of the screen it opens. */
	protected static Intent tap(View bubble) {
		forgetStartedScreens();
		bubble.performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("a screen opened", i != null);
		return i;
	}

	/** Logs the registered user { id, phone, password } in again, its card loaded. */
	protected String loginAgain(String[] user) throws Exception {
		return waitForCard(loginAs(user[1], user[2]));
	}
}
