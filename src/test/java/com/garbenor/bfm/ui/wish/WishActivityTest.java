/*
 * Walks the wish screens through Robolectric: browsing wishes, the wish-goods list and starting a
 * photo or video wish from mall goods or the user's own goods. Making a wish follows a fixed
 * order: like puts mall goods on the wishlist, goodsToPick opens the pick list, addGoods sets the
 * pieces, describeAs chooses video or pictures in a dialog, and fillAndSubmit fills and sends the
 * form. Each static helper returns the screen or id the next one needs, and myWish chains them so
 * other tests can make a wish too. Results are checked on the server's wish, box and mall
 * endpoints.
 */
package com.garbenor.bfm.ui.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import android.app.Activity;
import android.graphics.Bitmap;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.OtherUser;
import com.garbenor.bfm.ui.video.Screens;
import com.garbenor.im.IMKernel;

import device.camera.VideoRecorder;

/** The wish lists and starting a wish. */
public class WishActivityTest extends AppTest {

	/**
	 * Waits for text in the list, then asserts it so a failed wait gives a named failure.
	 */
	static void waitShows(final ListView lv, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.shows(lv, text);
			}
		});
		assertTrue("shows " + text, Screens.shows(lv, text));
	}

	/** Puts the mall goods named name on my gift-box wishlist (as the mall's like does). */
	static String like(String name) throws Exception {
		String me = IMKernel.getLocalUser();
		// Takes the first mall search result for name as the goods to like, and returns its id.
		JSONArray goods = api(me, "/mall/search", "k", name).getJSONArray("list");
		String id = goods.getJSONObject(0).getString("id");
		api(me, "/goods/like", "id", id);
		return id;
	}

	/** The wish tab: its add button opens my wish-goods list to pick from. */
	static WishGoodsListActivity goodsToPick() throws Exception {
		final WishActivity w = open(WishActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The title bar's add button is clicked only once the screen has loaded mCanWish
				// as true.
				return ReflectionHelpers.getField(w, "mCanWish");
			}
		});
		clickTitleRight(w);
		Intent i = Screens.next();
		assertEquals(WishGoodsListActivity.class.getName(), i.getComponent().getClassName());
		// The wish-goods list is opened in selecting mode, so a tap picks goods instead of opening
		// them.
		assertTrue(i.getBooleanExtra("is_select", false));
		return open(WishGoodsListActivity.class, i);
	}

	/** Picks the goods named name with pieces pieces; returns the describing screen (photo wish). */
	static WishModifyPhotoActivity pickGoods(String name, String pieces) throws Exception {
		addGoods(name, pieces);
		return describeAs(1);
	}

	/** Picks the goods named name from my wish-goods list and commits pieces pieces; returns that screen. */
	private static WishAddGoodsActivity addGoods(String name, String pieces) throws Exception {
		WishGoodsListActivity list = goodsToPick();
		waitShows(list.getListView(), name);
		// The row is found through its adapter item, whose name field has to equal name exactly.
		Screens.clickItem(list.getListView(), itemNamed(list.getListView(), name));
		Intent i = Screens.next();
		assertEquals(WishAddGoodsActivity.class.getName(), i.getComponent().getClassName());
		WishAddGoodsActivity add = open(WishAddGoodsActivity.class, i);
		((EditText) add.findViewById(R.id.et_piece)).setText(pieces);
		// The commit button goes on to the video or picture choice, which describeAs then answers.
		add.findViewById(R.id.tv_commit).performClick();
		return add;
	}

	/** The video / picture choice after the goods: item 1 is pictures. */
	static WishModifyPhotoActivity describeAs(int item) throws Exception {
		return describeAs(item, WishModifyPhotoActivity.class);
	}

	/**
	 * Waits for the choice dialog, picks item and checks that the screen it starts is of the class
	 * screen before opening it.
	 */
	static <T extends WishModifyActivity> T describeAs(int item, Class<T> screen) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(item);
		Intent i = Screens.next();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return open(screen, i);
	}

	/**
	 * Compares the name field of each item in the list, read by reflection; skips null items and
	 * throws an AssertionError when none matches.
	 */
	static Object itemNamed(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o != null && name.equals(ReflectionHelpers.getField(o, "name"))) {
				return o;
			}
		}
		throw new AssertionError("no item " + name);
	}

	/** Describes the wish (one photo, name, text, birthday, 7 days) and submits it; returns its id. */
	static String describeAndSubmit(WishModifyPhotoActivity m, String name) throws Exception {
		ListAdapter photos = ReflectionHelpers.getField(m, "mPhotoAdapter");
		// Taps the last cell of the photo grid, which brings up the sheet offering to take a
		// photograph.
		m.onGridItemClicked(null, null, photos.getCount() - 1);
		clickSheet(m, m.getString(R.string.photograph));
		takePhoto(m);
		// Picks the birthday type and item 6 of the days dialog, which the doc above takes as 7
		// days.
		JSONObject w = fillAndSubmit(m, name, "It is my birthday soon", R.id.ll_birthday, 6);
		assertEquals(name, w.getString("name"));
		return w.getString("id");
	}

	/**
	 * Fills the wish form (name, text, the type's view in the type dialog, the item of the days
	 * dialog) and submits it; returns my newest wish once the server has it.
	 */
	private static JSONObject fillAndSubmit(WishModifyActivity m, String name, String desc, int typeViewId,
			int daysItem) throws Exception {
		com.garbenor.bfm.ui.wish.adapter.WishModifyAdapter form = ReflectionHelpers.getField(m, "mWishModifyAdapter");
		form.mEditTextWishName.setText(name);
		form.mEditTextWishDesc.setText(desc);
		form.mTextViewWishType.performClick();
		// The type dialog is a plain dialog; its option is a view picked by id.
		Screens.dialog().findViewById(typeViewId).performClick();
		form.mTextViewWishDate.performClick();
		// Runs the main looper so the days dialog is showing before the latest alert dialog is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(daysItem);
		// The commit button is in the form adapter's first row, which is built fresh here to reach
		// it.
		form.getView(0, null, null).findViewById(R.id.tv_commit).performClick();
		final String me = IMKernel.getLocalUser();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return api(me, "/wish/my", "user_id", me).getJSONArray("list").length() > 0;
			}
		});
		// Returns the first wish in the user's list once any exists.
		return api(me, "/wish/my", "user_id", me).getJSONArray("list").getJSONObject(0);
	}

	/** My wish made on the screens (tab, wish-goods list, goods, description); returns its id. */
	public static String myWish(String name) throws Exception {
		like("Heart puzzle");
		// Three pieces, so the wish's total_num is "3".
		return describeAndSubmit(pickGoods("Heart puzzle", "3"), name);
	}

	/** All wishes, newest first; a row opens its detail. */
	@Test
	public void browseAllWishes() throws Exception {
		String phone = newPhone();
		OtherUser o = OtherUser.register(phone, "Wisher" + phone.substring(7));
		String id = o.wish("A bike", sServer.getUrlPrefix() + "/files/none.jpg", 4);
		login();
		WishActivity w = open(WishActivity.class, new Intent());
		waitShows(w.getListView(), "A bike");
		Screens.clickItem(w.getListView(), itemNamed(w.getListView(), "A bike"));
		Intent i = Screens.next();
		assertEquals(WishDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("id"));
	}

	/** One user's wishes. */
	@Test
	public void aUsersWishes() throws Exception {
		String phone = newPhone();
		OtherUser o = OtherUser.register(phone, "Wisher" + phone.substring(7));
		o.wish("A guitar", sServer.getUrlPrefix() + "/files/none.jpg", 4);
		login();
		VipWishListActivity v = open(VipWishListActivity.class, new Intent().putExtra("id", o.id));
		waitShows(v.getListView(), "A guitar");
		// The adapter also holds rows that are not wishes; the user's wishes, total minus those,
		// number exactly one.
		assertEquals(1, v.getListView().getAdapter().getCount() - countNonWishes(v.getListView()));
	}

	/**
	 * Counts the list positions whose item is not a Wish, such as headers or section rows.
	 */
	private static int countNonWishes(ListView lv) {
		int n = 0;
		for (int i = 0; i < lv.getCount(); i++) {
			if (!(lv.getItemAtPosition(i) instanceof com.garbenor.bfm.ui.wish.model.Wish)) {
				n++;
			}
		}
		return n;
	}

	/** The wish-goods list shows my liked goods; a swipe removes one. */
	@Test
	public void wishGoodsListAndRemove() throws Exception {
		final String me = login();
		like("Spring bouquet");
		WishGoodsListActivity list = goodsToPick();
		waitShows(list.getListView(), "Spring bouquet");
		View row = Screens.row(list.getListView(), "Spring bouquet");
		// swiped open, the row shows its delete button
		((com.garbenor.bfm.adapter.SwipeAdapterWrapper) ReflectionHelpers.getField(list, "mSwipeAdapterWrapper"))
				.openItem(0);
		row.findViewById(R.id.viewDelete).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Deleting empties the user's box wishlist on the server, and the row leaves the
				// list.
				return api(me, "/box/wish", "user_id", me).getJSONArray("list").length() == 0;
			}
		});
		assertEquals(0, api(me, "/box/wish", "user_id", me).getJSONArray("list").length());
		assertFalse(Screens.shows(list.getListView(), "Spring bouquet"));
	}

	/** A wish from mall goods in pieces, described with a photo. */
	@Test
	public void startAWishFromMallGoods() throws Exception {
		login();
		String id = myWish("Puzzle night");
		JSONObject d = api(IMKernel.getLocalUser(), "/wish/det", "id", id);
		// The new wish has 3 pieces to fill, none filled yet, the liked mall goods and one
		// picture.
		assertEquals("3", d.getString("total_num"));
		assertEquals("0", d.getString("finish_num"));
		assertEquals("Heart puzzle", d.getJSONObject("goods_data").getString("name"));
		assertEquals("2", d.getString("type"));
		assertEquals(1, d.getJSONArray("pic_arr").length());
	}

	/** The number of pieces is needed. */
	@Test
	public void piecesAreNeeded() throws Exception {
		login();
		like("Chocolate box");
		WishAddGoodsActivity add = addGoods("Chocolate box", "");
		waitForToast(add.getString(R.string.wish_upload_goods_check_piece));
	}

	/** A wish of my own goods: its photo is uploaded before the wish is described. */
	@Test
	public void startAWishWithOwnGoods() throws Exception {
		login();
		WishGoodsListActivity list = goodsToPick();
		// The pick list's title button leads to uploading goods of one's own instead of mall
		// goods.
		clickTitleRight(list);
		Intent i = Screens.next();
		assertEquals(WishUploadGoodsActivity.class.getName(), i.getComponent().getClassName());
		WishUploadGoodsActivity up = open(WishUploadGoodsActivity.class, i);
		Object photo = ReflectionHelpers.getField(up, "mWishSinglePhotoAdapter");
		((View) ReflectionHelpers.getField(photo, "mImageViewBg")).performClick();
		clickSheet(up, up.getString(R.string.photograph));
		takePhoto(up);
		uploadCake(up);
		WishModifyPhotoActivity m = describeAs(1);
		com.garbenor.bfm.ui.wish.model.WishInfo info = ReflectionHelpers.getField(m, "mWishInfo");
		// The goods photo is on the server before the wish form opens, so its URL starts with the
		// server's prefix.
		assertTrue(info.goods_pic, info.goods_pic.startsWith(sServer.getUrlPrefix()));
		String id = describeAndSubmit(m, "Cake day");
		JSONObject d = api(IMKernel.getLocalUser(), "/wish/det", "id", id);
		assertEquals("Home-made cake", d.getJSONObject("goods_data").getString("name"));
		// Goods of one's own have an empty goods id, unlike mall goods.
		assertEquals("", d.getJSONObject("goods_data").getString("id"));
	}

	/** Fills my own goods (a cake, 30, 3 pieces) and commits them. */
	private static void uploadCake(WishUploadGoodsActivity up) {
		com.garbenor.bfm.ui.wish.adapter.GoodsUploadAdapter form = ReflectionHelpers.getField(up,
				"mGoodsUploadAdapter");
		form.mEditTextGoodsName.setText("Home-made cake");
		form.mEditTextGoodsPrice.setText("30");
		form.mEditTextPiece.setText("3");
		form.mTextViewCommit.performClick();
	}

	/** No goods photo, no upload. */
	@Test
	public void ownGoodsNeedAPhoto() throws Exception {
		login();
		// Opened on its own, without a photo, so committing the cake is refused.
		WishUploadGoodsActivity up = open(WishUploadGoodsActivity.class, new Intent());
		uploadCake(up);
		waitForToast(up.getString(R.string.activity_join_toast_photo_upload));
	}

	/** A video wish; the video comes from the device camera. */
	@Test
	public void startAVideoWish() throws Exception {
		login();
		like("Heart puzzle");
		addGoods("Heart puzzle", "2");
		WishModifyVideoActivity m = describeAs(0, WishModifyVideoActivity.class);

		File video = File.createTempFile("wish", ".mp4");
		// The file only has to exist and hold a few bytes; the recorder reports it as the recorded
		// video.
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// The recorder's test hook is reset to null after use, so other tests do not get this
		// video.
		VideoRecorder.setRecordedVideoForTest(video, 20000);
		Object top = ReflectionHelpers.getField(m, "mJoinTopAdapter");
		((View) ReflectionHelpers.getField(top, "mImageViewBg")).performClick();
		clickSheet(m, m.getString(R.string.shoot_video));
		// The video sheet starts the camera screen for a result, whose intent is used both to open
		// the camera and to deliver its result.
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(com.garbenor.bfm.ui.video.XCameraActivity.class.getName(), req.intent.getComponent()
				.getClassName());
		Activity cam = open(com.garbenor.bfm.ui.video.XCameraActivity.class, req.intent);
		// The record button is pressed twice, and then the use button finishes the camera screen
		// with its result.
		cam.findViewById(R.id.appcircle_xcamera_record).performClick();
		cam.findViewById(R.id.appcircle_xcamera_record).performClick();
		cam.findViewById(R.id.appcircle_xcamera_use).performClick();
		// the device decodes the recorded video's first frame
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource((String) ReflectionHelpers.getField(cam,
				"mVideoPath")), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		// Hands the camera screen's result code and intent back to the wish screen, as the system
		// would.
		shadowOf(m).receiveResult(req.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		VideoRecorder.setRecordedVideoForTest(null, 0);

		// Picks the other type and the first item of the days dialog.
		String id = fillAndSubmit(m, "Video wish", "Watch this", R.id.ll_other, 0).getString("id");
		JSONObject w = api(IMKernel.getLocalUser(), "/wish/det", "id", id);
		assertEquals("Video wish", w.getString("name"));
		assertEquals(0, w.getJSONArray("pic_arr").length());
		// A video wish has no pictures, and its video URL ends in .mp4.
		assertTrue(w.getString("video_url"), w.getString("video_url").endsWith(".mp4"));
	}

	/** A wish needs a name first. */
	@Test
	public void aWishNeedsAName() throws Exception {
		login();
		like("Heart puzzle");
		WishModifyPhotoActivity m = pickGoods("Heart puzzle", "2");
		com.garbenor.bfm.ui.wish.adapter.WishModifyAdapter form = ReflectionHelpers.getField(m, "mWishModifyAdapter");
		// Commits with the name left empty; a toast refuses it and no wish reaches the server.
		form.getView(0, null, null).findViewById(R.id.tv_commit).performClick();
		waitForToast(m.getString(R.string.wish_modify_check_no_name));
		String me = IMKernel.getLocalUser();
		assertEquals(0, api(me, "/wish/my", "user_id", me).getJSONArray("list").length());
	}
}
