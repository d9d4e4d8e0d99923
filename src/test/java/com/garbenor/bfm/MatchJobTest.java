package com.garbenor.bfm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the match and rank job tests: other users registered on the stand-in server, the
 * server's answers read over its own HTTP API, the screens a test started (ended after it).
 */
public abstract class MatchJobTest extends AppTest {

	protected static final long DAY = 86400;

	protected static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A running match that started before the seeded ones (so the latest stays the same). */
	protected static String newMatch(String title, String city) throws Exception {
		return sServer.addMatch(title, city, "", now() - 3 * DAY, now() + 10 * DAY);
	}

	protected static File picture(String name) throws Exception {
		return writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
	}

	/** The items of a list's rows (headers and footers left out). */
	protected static List<Object> items(ListView lv) {
		List<Object> l = new ArrayList<Object>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) != null) {
				l.add(ad.getItem(i));
			}
		}
		return l;
	}

	protected static void waitForList(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return items(lv).size() >= count;
			}
		});
	}

	protected static ListView listOf(Activity a) {
		return findList(a.getWindow().getDecorView());
	}

	/** Clicks the list row whose item passes the check. */
	protected static Object clickRow(ListView lv, String id) {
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
}
