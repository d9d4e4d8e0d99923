package com.garbenor.bfm.ui.mall;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.AppTest;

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

	/** The texts of all views with this id in all rows of the list, in order. */
	protected static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			collect(a.getView(i, null, lv), id, l);
		}
		return l;
	}

	private static void collect(View v, int id, List<String> l) {
		if (v == null) {
			return;
		}
		if (v.getId() == id && v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			l.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), id, l);
			}
		}
	}

	/** The first view under root that shows this text. */
	protected static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = viewWithText(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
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

	protected static void waitForRows(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() >= count;
			}
		});
	}

	/** Taps the grid cell (or other clickable) that shows this text in some row of the list. */
	protected static void clickCell(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = viewWithText(a.getView(i, null, lv), text);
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
			if (viewWithText(v, text) != null) {
				lv.performItemClick(v, i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Runs the main looper for a while (a reload that should change nothing). */
	protected static void idle(final long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}
}
