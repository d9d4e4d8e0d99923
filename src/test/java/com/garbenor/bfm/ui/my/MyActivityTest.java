/*
 * Drives the Me tab (MyActivity) and the screens reached from it under Robolectric. Each test
 * calls login(), reaches MyActivity through startOnMyTab or my(), and clicks a header view or a
 * row found by its label. It then checks the Intent the activity queued, or works with the
 * activity that next() returns. Server state is prepared or checked with api and list calls on
 * endpoints such as /user/details, /user/photo and /user/production, so UI results are compared
 * with server data. Results that arrive later are handed to waitFor as a Callable<Boolean>
 * condition before the final asserts.
 */
package com.garbenor.bfm.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import java.io.File;
import org.json.JSONObject;

import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.bfm.activity.CooperationDialogActivity;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.user.Fav;
import com.garbenor.bfm.ui.user.Gift;
import com.garbenor.bfm.ui.user.MyFavActivity;
import com.garbenor.bfm.ui.user.QrcodeActivity;
import com.garbenor.bfm.ui.user.SendGiftUserActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.user.UserGiftActivity;
import com.garbenor.bfm.ui.user.UserProductionActivity;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.ui.wish.VipWishListActivity;
import com.garbenor.core.FilePaths;
import com.garbenor.core.db.XDB;

/** The "Me" tab and the screens its header, menu and rows open. */
public class MyActivityTest extends UserJobTest {

	@Test
	public void myTabShowsMyNameAndId() throws Exception {
		// The string login returns is the user's id. The header shows it after "ID:", and the api
		// calls below pass it as the buser parameter.
		final String me = login();
		MainActivity main = startOnMyTab();
		final MyActivity my = (MyActivity) main.getCurrentActivity();
		// The ID text is checked as a waitFor condition first. The assertEquals after it repeats
		// the check, so a failure reports the text actually shown.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ("ID:" + me).equals(((TextView) rowView(my.getListView(), R.id.tvId)).getText().toString());
			}
		});
		assertEquals("ID:" + me, ((TextView) rowView(my.getListView(), R.id.tvId)).getText().toString());
		// The name is trimmed before the compare, so whitespace around it in the view does not
		// matter. mMyName comes from the base class.
		assertEquals(mMyName, ((TextView) rowView(my.getListView(), R.id.tvName)).getText().toString().trim());
	}

	/**
	 * Shorthand used by most tests after login(). The Me tab is expected to be the current
	 * activity of the MainActivity started here.
	 */
	private MyActivity my() throws Exception {
		return (MyActivity) startOnMyTab().getCurrentActivity();
	}

	@Test
	public void changeBackground() throws Exception {
		final String me = login();
		MyActivity my = my();
		// The background image opens a dialog. Its tv_album entry must start ChoosePhotoActivity,
		// whose result is then fed back with a "path" extra.
		rowView(my.getListView(), R.id.ivBg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		Intent choose = shadowOf(my).getNextStartedActivity();
		assertEquals(ChoosePhotoActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(my).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/b.jpg"));
		// answerCrop is called on the same activity after the chosen photo is returned, before the
		// upload is awaited.
		answerCrop(my);
		// String.valueOf turns a null background into "null", which does not start with "http".
		// The condition stays false until an uploaded URL is stored locally.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return String.valueOf(((UserDetail) localUser()).background).startsWith("http");
			}
		});
		// The URL cached on the local user must equal the one the server now reports for this
		// user.
		assertEquals(api(me, "/user/details", "buser", me).getString("background"), ((UserDetail) localUser()).background);
	}

	@Test
	public void avatarOpensFullScreen() throws Exception {
		final String me = login();
		final MyActivity my = my();
		// The click is made inside the condition, so each evaluation clicks again until an Intent
		// is queued. peekNextStartedActivity leaves that Intent queued for getNextStartedActivity
		// below.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				rowView(my.getListView(), R.id.ivAvatar).performClick();
				return shadowOf(my).peekNextStartedActivity() != null;
			}
		});
		Intent i = shadowOf(my).getNextStartedActivity();
		assertEquals(LookPhotosActivity.class.getName(), i.getComponent().getClassName());
		// The full-screen viewer must receive the server's avatar URL in its "pic" extra.
		assertEquals(api(me, "/user/details", "buser", me).getString("pic"), i.getStringExtra("pic"));
	}

	@Test
	public void albumUploadAndDelete() throws Exception {
		final String me = login();
		MyActivity my = my();
		rowView(my.getListView(), R.id.tvAlbum).performClick();
		final MyAlbumActivity album = next(my, MyAlbumActivity.class);
		clickTitleRight(album);
		// Calls the action-sheet handler directly with a null sheet and index 2. The Intent this
		// starts is answered with a picture file path.
		album.onOtherButtonClick(null, 2);
		Intent choose = shadowOf(album).getNextStartedActivity();
		shadowOf(album).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("path", pictureFile()));
		// The upload counts as done when the album grid shows exactly one cell. The server's photo
		// list must then hold one entry, and the add_success toast must be the latest.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countGridCells(album.getListView()) == 1;
			}
		});
		assertEquals(1, list(me, "/user/photo", "buser", me).length());
		assertEquals(album.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());

		// Opens the first photo in MyLookPhotosActivity. Its right title button brings up an
		// AlertDialog, whose positive button confirms the delete.
		clickGridCell(album.getListView(), 0);
		MyLookPhotosActivity look = next(album, MyLookPhotosActivity.class);
		clickTitleRight(look);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete the album grid must be empty and the server list must be empty. The
		// viewer must also be finishing.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countGridCells(album.getListView()) == 0;
			}
		});
		assertEquals(0, list(me, "/user/photo", "buser", me).length());
		assertTrue(look.isFinishing());
	}

	/** An entry of user in the show activity, as the join screens send it. */
	private static String apply(String user, String title) throws Exception {
		// The show activity's id comes from the user's own details.
		String activity = api(user, "/user/details", "buser", user).getString("xiushang_activity_id");
		api(user, "/activity/apply", "activity", activity, "name", title, "manifesto", "Vote for me",
				"pic_arr", sServer.getUrlPrefix() + "/files/w.jpg");
		// The id returned is the first entry of the user's production list after the apply call.
		return list(user, "/user/production", "buser", user).getJSONObject(0).getString("production_id");
	}

	@Test
	public void myWorks() throws Exception {
		String me = login();
		// The work is created on the server before the screen opens, so the works grid can load it
		// on its first fetch.
		String work = apply(me, "My first work");
		MyActivity my = my();
		rowView(my.getListView(), R.id.tvWorks).performClick();
		final UserProductionActivity works = next(my, UserProductionActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countGridCells(works.getListView()) == 1;
			}
		});
		clickGridCell(works.getListView(), 0);
		Intent i = shadowOf(works).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), i.getComponent().getClassName());
		// Clicking the one cell must open VideoDetailActivity with that production id in its "id"
		// extra.
		assertEquals(work, i.getStringExtra("id"));
	}

	@Test
	public void publishADraft() throws Exception {
		final String me = login();
		// The draft is keyed by the current time in milliseconds as a string.
		Draft d = new Draft(String.valueOf(System.currentTimeMillis()));
		d.activity_id = api(me, "/user/details", "buser", me).getString("xiushang_activity_id");
		d.title = "Sea view";
		d.manifesto = "Vote for me";
		d.is_photo = true;
		UserDetail.Photo p = new UserDetail.Photo("1");
		p.pic = pictureFile();
		p.thumb_pic = p.pic;
		d.photos.add(p);
		// The draft is written to the local XDB store before the Me tab opens, so the drafts
		// screen can list it.
		XDB.getInstance().updateOrInsert(d, true);
		MyActivity my = my();
		clickRow(my.getListView(), my.getString(R.string.userdetail_draft));
		final DraftActivity drafts = next(my, DraftActivity.class);
		// waitForItems makes sure a Draft item exists, so the loop below ends. The adapter can
		// hold other item types, so the loop walks to the first Draft position.
		waitForItems(drafts.getListView(), Draft.class, 1);
		int pos = 0;
		while (!(drafts.getListView().getAdapter().getItem(pos) instanceof Draft)) {
			pos++;
		}
		// getView builds a fresh row for that position, and its tvPublish button is clicked. The
		// dialog that follows is confirmed with its positive button.
		drafts.getListView().getAdapter().getView(pos, null, drafts.getListView()).findViewById(R.id.tvPublish).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return list(me, "/user/production", "buser", me).length() == 1;
			}
		});
		JSONObject work = list(me, "/user/production", "buser", me).getJSONObject(0);
		assertEquals("Sea view", work.getString("name"));
		// pic_arr starting with "http" shows the local picture file was sent and replaced by a
		// server URL.
		assertTrue(work.getString("pic_arr").startsWith("http"));
	}

	@Test
	public void giftsISent() throws Exception {
		String me = login();
		String bob = register("Bob");
		giveCoins(me, 100);
		// Two of the first gift-list entry are sent to Bob, after coins are granted to the sender.
		api(me, "/user/givegift", "buser_id", bob, "store_id", roseId(me), "number", "2");
		MyActivity my = my();
		clickRow(my.getListView(), my.getString(R.string.my_send_my_gift));
		final SendGiftUserActivity sent = next(my, SendGiftUserActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countGridCells(sent.getListView()) == 1;
			}
		});
		// The one cell of the sent-gifts grid must open Bob's UserDetailActivity.
		clickGridCell(sent.getListView(), 0);
		Intent i = shadowOf(sent).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(bob, i.getStringExtra("id"));
	}

	/**
	 * Takes the store_id of the first gift-list entry. giftsIReceived expects that gift's name to
	 * be "Rose".
	 */
	private static String roseId(String user) throws Exception {
		return list(user, "/user/giftlist").getJSONObject(0).getString("store_id");
	}

	@Test
	public void giftsIReceived() throws Exception {
		String me = login();
		String bob = register("Bob");
		giveCoins(bob, 100);
		// Here Bob is the sender, so the gift appears under the logged-in user's received gifts.
		api(bob, "/user/givegift", "buser_id", me, "store_id", roseId(bob), "number", "3");
		MyActivity my = my();
		clickRow(my.getListView(), my.getString(R.string.gift_my_receive));
		final UserGiftActivity got = next(my, UserGiftActivity.class);
		waitForItems(got.getListView(), Gift.class, 1);
		// The ItemTest accepts any item, so clickItem clicks the first Gift row and returns that
		// item.
		Gift g = (Gift) clickItem(got.getListView(), Gift.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return true;
			}
		});
		assertEquals("Rose", g.name);
		Intent i = shadowOf(got).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(bob, i.getStringExtra("id"));
	}

	@Test
	public void favouritesOpenAndDelete() throws Exception {
		final String me = login();
		String activity = api(me, "/user/details", "buser", me).getString("xiushang_activity_id");
		// Favourites the user's show activity with collect type "3". Clicking it must then open
		// MatchDetailActivity with that activity id.
		api(me, "/user/collect", "type", "3", "data_id", activity);
		MyActivity my = my();
		clickRow(my.getListView(), my.getString(R.string.my_fav));
		final MyFavActivity favs = next(my, MyFavActivity.class);
		waitForItems(favs.getListView(), Fav.class, 1);
		clickItem(favs.getListView(), Fav.class, new ItemTest() {
			@Override
			public boolean is(Object item) {
				return true;
			}
		});
		Intent i = shadowOf(favs).getNextStartedActivity();
		assertEquals(MatchDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(activity, i.getStringExtra("id"));

		// The first Fav position is found again so that row's viewDelete button can be clicked.
		int pos = 0;
		while (!(favs.getListView().getAdapter().getItem(pos) instanceof Fav)) {
			pos++;
		}
		favs.getListView().getAdapter().getView(pos, null, favs.getListView()).findViewById(R.id.viewDelete).performClick();
		// Deletion must empty both the list's Fav items and the server's collect list.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countItems(favs.getListView(), Fav.class) == 0;
			}
		});
		assertEquals(0, list(me, "/user/collectlist").length());
	}

	@Test
	public void myQrCard() throws Exception {
		String me = login();
		MyActivity my = my();
		clickRow(my.getListView(), my.getString(R.string.qrcode_activity_title_me));
		QrcodeActivity qr = next(my, QrcodeActivity.class);
		// The barcode cached on the local user must match the server's value.
		assertEquals(api(me, "/user/details", "buser", me).getString("barcode"), localUser().barcode);
		// File.length is 0 for a missing file, so the condition holds only once the card image at
		// the QR save path has been written.
		final File card = new File(FilePaths.getQrcodeSavePath(me));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return card.length() > 0;
			}
		});
		assertTrue(card.length() > 0);
		assertEquals(mMyName, ((TextView) qr.findViewById(R.id.tvName)).getText().toString().trim());
	}

	@Test
	public void shareTheApp() throws Exception {
		login();
		MyActivity my = my();
		clickRow(my.getListView(), my.getString(R.string.userdetail_share));
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof ShareActionSheet);
		sheet.findViewById(R.id.appview_share_wechat).performClick();
		// Idling the main looper runs the posted share work before the toast is read. The test
		// expects the share_failed toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(my.getString(R.string.appview_share_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applyForCooperation() throws Exception {
		login();
		MyActivity my = my();
		clickRow(my.getListView(), my.getString(R.string.userdetail_cooperation));
		final CooperationDialogActivity c = next(my, CooperationDialogActivity.class);
		// The form is a dialog shown by CooperationDialogActivity. Its three fields are filled
		// before btnOK is pressed.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_name)).setText("Ann Lee");
		((EditText) d.findViewById(R.id.et_contact)).setText("13800138000");
		((EditText) d.findViewById(R.id.et_addr)).setText("1 Main Street");
		d.findViewById(R.id.btnOK).performClick();
		// The submit counts as done when the activity is finishing. The cooperation_sent toast
		// must then be the latest.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.isFinishing();
			}
		});
		assertEquals(c.getString(R.string.appshell_cooperation_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myWishesOpenFromTheMenu() throws Exception {
		login();
		MyActivity my = my();
		// The only check is that next finds a VipWishListActivity started from the tvCall view.
		rowView(my.getListView(), R.id.tvCall).performClick();
		next(my, VipWishListActivity.class);
	}
}
