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

import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.common.LookPhotosActivity;

/** The "Me" tab and the screens its header, menu and rows open (J21-J43). */
public class MyActivityTest extends UserJobTest {

	@Test
	public void myTabShowsMyNameAndId() throws Exception {
		final String me = login("Ann");
		MainActivity main = startOnMyTab();
		final MyActivity my = (MyActivity) main.getCurrentActivity();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ("ID:" + me).equals(((TextView) my.getListView().findViewById(R.id.tvId)).getText().toString());
			}
		});
		assertEquals("ID:" + me, ((TextView) my.getListView().findViewById(R.id.tvId)).getText().toString());
		assertEquals("Ann", ((TextView) my.getListView().findViewById(R.id.tvName)).getText().toString().trim());
	}

	private MyActivity my() throws Exception {
		return (MyActivity) startOnMyTab().getCurrentActivity();
	}

	@Test
	public void changeBackground() throws Exception {
		final String me = login("Ann");
		MyActivity my = my();
		my.getListView().findViewById(R.id.ivBg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		Intent choose = shadowOf(my).getNextStartedActivity();
		assertEquals(ChoosePhotoActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(my).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/b.jpg"));
		answerCrop(my);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return api(me, "/user/details", "buser", me).getString("background").startsWith("http");
			}
		});
		assertEquals(api(me, "/user/details", "buser", me).getString("background"), ((com.garbenor.bfm.ui.user.UserDetail) localUser()).background);
	}

	@Test
	public void avatarOpensFullScreen() throws Exception {
		final String me = login("Ann");
		final MyActivity my = my();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				my.getListView().findViewById(R.id.ivAvatar).performClick();
				return shadowOf(my).peekNextStartedActivity() != null;
			}
		});
		Intent i = shadowOf(my).getNextStartedActivity();
		assertEquals(LookPhotosActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(api(me, "/user/details", "buser", me).getString("pic"), i.getStringExtra("pic"));
	}

	@Test
	public void albumUploadAndDelete() throws Exception {
		final String me = login("Ann");
		MyActivity my = my();
		my.getListView().findViewById(R.id.tvAlbum).performClick();
		final MyAlbumActivity album = next(my, MyAlbumActivity.class);
		clickTitleRight(album);
		album.onOtherButtonClick(null, 2);
		Intent choose = shadowOf(album).getNextStartedActivity();
		shadowOf(album).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("path", pictureFile()));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countGridCells(album.getListView()) == 1;
			}
		});
		assertEquals(1, list(me, "/user/photo", "buser", me).length());
		assertEquals(album.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());

		clickGridCell(album.getListView(), 0);
		MyLookPhotosActivity look = next(album, MyLookPhotosActivity.class);
		clickTitleRight(look);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countGridCells(album.getListView()) == 0;
			}
		});
		assertEquals(0, list(me, "/user/photo", "buser", me).length());
		assertTrue(look.isFinishing());
	}
}
