package com.garbenor.bfm.ui.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.garbenor.bfm.AppTest;

/** What the job tests of these screens look at: rows of a screen's list and dialogs. */
public class Screens {

	/** The row of the list that shows a text containing text, drawn by the list's adapter; or null. */
	public static View row(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (v != null && AppTest.findText(v, text, true) != null) {
				return v;
			}
		}
		return null;
	}

	public static boolean shows(ListView lv, String text) {
		return row(lv, text) != null;
	}

	/**
	 * Taps the list's row that shows text as a finger does: the list scrolls to the row, and a
	 * touch goes down and up on that text where the list shows it.
	 */
	public static void tapRow(final ListView lv, final String text) throws Exception {
		ListAdapter a = lv.getAdapter();
		int pos = -1;
		for (int i = 0; i < a.getCount() && pos < 0; i++) {
			if (AppTest.findText(a.getView(i, null, lv), text, true) != null) {
				pos = i;
			}
		}
		assertTrue("no row " + text, pos >= 0);
		lv.setSelection(pos);
		final View[] shown = new View[1];
		AppTest.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the list's layout frames
				for (int c = 0; c < lv.getChildCount() && shown[0] == null; c++) {
					shown[0] = AppTest.findText(lv.getChildAt(c), text, true);
				}
				return shown[0] != null;
			}
		});
		assertNotNull("shown: " + text, shown[0]);
		Rect r = new Rect();
		shown[0].getDrawingRect(r);
		lv.offsetDescendantRectToMyCoords(shown[0], r);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0);
		lv.dispatchTouchEvent(down);
		lv.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the list row whose item equals item (a section title is its text). */
	public static void clickItem(ListView lv, Object item) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (item.equals(lv.getItemAtPosition(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + item);
	}

	/** The next screen started (after the pending events have run), or a failure. */
	public static Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("a screen was opened", i);
		return i;
	}

	/** The latest dialog still showing (a progress dialog that came and went doesn't count). */
	public static Dialog dialog() {
		Dialog d = null;
		long end = System.currentTimeMillis() + 60000;
		while (d == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0 && d == null; i--) {
				if (shown.get(i).isShowing()) {
					d = shown.get(i);
				}
			}
		}
		assertNotNull("a dialog", d);
		return d;
	}
}
