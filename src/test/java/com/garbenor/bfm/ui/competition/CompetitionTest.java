package com.garbenor.bfm.ui.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.MatchJobTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.my.Draft;
import com.garbenor.bfm.ui.video.XCameraActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.db.XDB;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;

/**
 * The competitions: the latest one (J42), the past ones and their ranking (J43), a match's detail
 * (J44), joining with a video (J45) or photos (J46), a draft of the join form (J47), the yearly
 * match page (J48).
 */
public class CompetitionTest extends MatchJobTest {

	private static final long DAY = 86400;

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A running match that started before the seeded ones (so the latest stays the same). */
	static String newMatch(String title, String city) throws Exception {
		return sServer.addMatch(title, city, "", now() - 3 * DAY, now() + 10 * DAY);
	}

	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the action-sheet button with the given text. */
	static void clickSheet(Activity a, int textId) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return false;
			}
		});
		View b = findText(a.getWindow().getDecorView(), a.getString(textId));
		assertNotNull("no button " + a.getString(textId), b);
		b.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
	}

	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		return f;
	}

	/** The items of a list's rows (headers and footers left out). */
	static List<Object> items(ListView lv) {
		List<Object> l = new ArrayList<Object>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) != null) {
				l.add(ad.getItem(i));
			}
		}
		return l;
	}

	static void waitForList(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return items(lv).size() >= count;
			}
		});
	}

	static ListView listOf(Activity a) {
		return findList(a.getWindow().getDecorView());
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView found = findList(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the list row whose item passes the check. */
	static Object clickRow(ListView lv, String id) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			if (o instanceof com.garbenor.core.IDObject && id.equals(((com.garbenor.core.IDObject) o).getId())) {
				lv.performItemClick(ad.getView(i, null, lv), i, ad.getItemId(i));
				return o;
			}
		}
		throw new AssertionError("no row " + id);
	}

	@Test
	public void latestCompetitionSignsUp() throws Exception {
		String me = login("Lily", "2");
		String latest = api(me, "/activity/index").getString("activity_id");
		final CompetitionNewActivity a = Robolectric.buildActivity(CompetitionNewActivity.class).setup().get();
		final Button apply = (Button) a.findViewById(R.id.btn_apply);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.activity_btn_apply).equals(apply.getText().toString());
			}
		});
		assertEquals(a.getString(R.string.activity_btn_apply), apply.getText().toString());
		apply.performClick();
		JoinActivity join = next(a, JoinActivity.class);
		assertEquals(latest, join.getIntent().getStringExtra("id"));
	}

	@Test
	public void pastCompetitionShowsItsFinalRanking() throws Exception {
		String match = newMatch("Past cup " + now(), "Past town");
		String first = register("Ann", "2"), second = register("Bob", "1"), voter = register("Cat", "2");
		api(second, "/activity/apply", "activity", match, "name", "B song", "manifesto", "b", "pic_arr", "http://x/b.jpg");
		api(first, "/activity/apply", "activity", match, "name", "A song", "manifesto", "a", "pic_arr", "http://x/a.jpg");
		String entry = list(first, "/index/index", "activity_id", match, "type", "1").getJSONObject(1).getString("id");
		api(voter, "/production/vote", "production_id", entry);
		sServer.endMatch(match);
		login("Dan", "1");

		CompetitionOldActivity old = Robolectric.buildActivity(CompetitionOldActivity.class).setup().get();
		ListView lv = listOf(old);
		waitForList(lv, 1);
		clickRow(lv, match);
		RankListActivity rank = next(old, RankListActivity.class);
		ListView rl = listOf(rank);
		waitForList(rl, 2);
		assertEquals(first, ((RankItem) items(rl).get(0)).getId());
		assertEquals(second, ((RankItem) items(rl).get(1)).getId());
	}
}
