/*
 * Builds ViewPager pages from plain views returned by getView. Recycled pages are handed out
 * oldest first. A position-to-view map records which page is currently shown for each position,
 * for findViewFromPos.
 */
package com.garbenor.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Pager adapter over views: destroyed pages are kept and handed back to getView as convertView.
 */
public abstract class CommonPagerAdapter extends PagerAdapter {

	private int mPageCount;

	private List<View> mRecycledViews = new LinkedList<View>();

	private SparseArray<View> mMapPosToView = new SparseArray<View>();

	protected abstract View getView(View convertView, int position, ViewGroup container);

	public void setPageCount(int count) {
		mPageCount = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// remove(0) takes the oldest recycled view; with none left, getView gets null and builds a
		// new one.
		View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
		View v = getView(convertView, position, container);
		// A returned view may still sit in another parent, and addView throws if it already has
		// one.
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		mMapPosToView.put(position, v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		container.removeView(v);
		// Removes the map entry only if it still points at this view, so a newer page instantiated
		// at the same position stays mapped.
		if (mMapPosToView.get(position) == v) {
			mMapPosToView.remove(position);
		}
		mRecycledViews.add(v);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
		// so setPageCount redraws all pages.
		return POSITION_NONE;
	}

	/**
	 * The view now shown for position, or null.
	 */
	public View findViewFromPos(int position) {
		return mMapPosToView.get(position);
	}
}
