package com.garbenor.bfm;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.FilePaths;

/**
 * Base of the my / user job tests: a user registered on the stand-in server and logged in, the
 * server's answers read over its own HTTP API, a picture handed to the system crop.
 */
public abstract class UserJobTest extends AppTest {

	/** The logged-in user's name. */
	protected String mMyName;

	/** Registers a user over the app's screens and stays logged in; returns the id. */
	@Override
	protected String login() throws Exception {
		final String id = super.login();
		mMyName = api(id, "/user/details", "buser", id).getString("name");
		return id;
	}

	/** MainActivity as the login opens it (the rankings tab), then its "Me" tab clicked. */
	protected MainActivity startOnMyTab() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
		final boolean[] loaded = new boolean[1];
		com.garbenor.core.EventManager.OnEventListener l = new com.garbenor.core.EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(com.garbenor.core.Event event) {
				loaded[0] = true;
			}
		};
		com.garbenor.core.AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_GetMyInfo, l);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.appshell_tabs);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// the Me page asks for my info on every resume: wait for the answer
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loaded[0];
			}
		});
		com.garbenor.core.AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_GetMyInfo, l);
		return main;
	}

	/** The view with that id in the first rows of the list (header rows that are always built). */
	protected static android.view.View rowView(ListView lv, int id) {
		for (int i = 0; i < lv.getAdapter().getCount(); ++i) {
			android.view.View v = lv.getAdapter().getView(i, null, lv).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view " + id);
	}

	/** Clicks the list row whose item is the given label (rows are told apart by their text). */
	protected static void clickRow(ListView lv, String label) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			if (label.equals(a.getItem(i))) {
				lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Clicks the first list row whose item passes the test. */
	protected static Object clickItem(ListView lv, Class<?> cls, ItemTest test) throws Exception {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			Object o = a.getItem(i);
			if (cls.isInstance(o) && test.is(o)) {
				lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
				return o;
			}
		}
		throw new AssertionError("no such row");
	}

	protected interface ItemTest {
		boolean is(Object item) throws Exception;
	}

	/** Clicks cell `index` of the first row of a GridAdapterWrapper list. */
	protected static void clickGridCell(ListView lv, int index) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			android.view.View v = a.getView(i, null, lv);
			if (v instanceof android.widget.LinearLayout && ((ViewGroup) v).getChildCount() > index
					&& ((ViewGroup) v).getChildAt(index) instanceof android.widget.FrameLayout
					&& ((ViewGroup) v).getChildAt(index).hasOnClickListeners()) {
				((ViewGroup) v).getChildAt(index).performClick();
				return;
			}
		}
		throw new AssertionError("no grid cell");
	}

	/** Waits until the list holds at least n items of cls. */
	protected static void waitForItems(final ListView lv, final Class<?> cls, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countItems(lv, cls) >= n;
			}
		});
	}

	/** Items of cls in the list, grids counted cell by cell. */
	protected static int countItems(ListView lv, Class<?> cls) {
		int n = 0;
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			Object o = a.getItem(i);
			if (cls.isInstance(o)) {
				n++;
			} else if (o instanceof java.util.Collection) {
				for (Object c : (java.util.Collection<?>) o) {
					if (cls.isInstance(c)) {
						n++;
					}
				}
			}
		}
		return n;
	}

	/** Cells of the GridAdapterWrapper rows in the list that hold an item. */
	protected static int countGridCells(ListView lv) {
		int n = 0;
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			android.view.View v = a.getView(i, null, lv);
			if (v instanceof android.widget.LinearLayout) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); ++c) {
					android.view.View cell = ((ViewGroup) v).getChildAt(c);
					if (cell instanceof android.widget.FrameLayout && cell.hasOnClickListeners()) {
						n++;
					}
				}
			}
		}
		return n;
	}

	/** Gives user coins the way the server pays them: a notice with money, read once. */
	protected static void giveCoins(String user, long coins) throws Exception {
		String id = sServer.postNotice("Coins", "For you", coins);
		api(user, "/index/msgclick", "id", id);
	}

	/** Hands the result of the activity `a` started last back to it (what the started screen returned). */
	protected static void returnTo(Activity a, Activity started) {
		shadowOf(a).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
	}

	/** Answers the system crop that `a` started with a fresh picture. */
	protected static void answerCrop(Activity a) throws Exception {
		Intent crop = shadowOf(a).getNextStartedActivity();
		if (crop == null || !"com.android.camera.action.CROP".equals(crop.getAction())) {
			throw new AssertionError("no crop: " + crop);
		}
		writePicture(new File(FilePaths.getPictureChooseFilePath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** A picture file as the album holds one; returns its path. */
	protected static String pictureFile() throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		writePicture(f);
		return f.getAbsolutePath();
	}

	/** The local user's cached profile. */
	protected static User localUser() {
		return BUtils.getLocalUser();
	}
}
