/*
 * Stand-in for the swipe item manager of the maker's SwipeLayout version, built on the real
 * SwipeLayout widget: it remembers which list positions are open, keeps recycled rows in that
 * state and, in Single mode, closes the other rows when one opens.
 */
package com.daimajia.swipe.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.interf.SwipeAdapterInterface;
import com.daimajia.swipe.interf.SwipeItemMangerInterface;

public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

	public enum Mode {
		Single, Multiple
	}

	private final SwipeAdapterInterface mAdapter;
	private Mode mMode = Mode.Single;
	private final Set<Integer> mOpenPositions = new HashSet<Integer>();
	/** Layouts that are open or opening. */
	private final Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();

	public SwipeItemMangerImpl(SwipeAdapterInterface adapter) {
		mAdapter = adapter;
	}

	public void initialize(View convertView, int position) {
		int resId = mAdapter.getSwipeLayoutResourceId(position);
		SwipeLayout layout = findSwipeLayout(convertView, resId);
		if (layout == null) {
			return;
		}
		RowState state = new RowState(position);
		layout.addSwipeListener(state);
		layout.addOnLayoutListener(state);
		layout.setTag(resId, state);
	}

	public void updateConvertView(View convertView, int position) {
		int resId = mAdapter.getSwipeLayoutResourceId(position);
		SwipeLayout layout = findSwipeLayout(convertView, resId);
		if (layout == null) {
			return;
		}
		Object tag = layout.getTag(resId);
		if (tag instanceof RowState) {
			((RowState) tag).mPosition = position;
		} else {
			initialize(convertView, position);
		}
	}

	private static SwipeLayout findSwipeLayout(View convertView, int resId) {
		View v = convertView.findViewById(resId);
		if (v instanceof SwipeLayout) {
			return (SwipeLayout) v;
		}
		return convertView instanceof SwipeLayout ? (SwipeLayout) convertView : null;
	}

	@Override
	public void openItem(int position) {
		if (mMode == Mode.Single) {
			mOpenPositions.clear();
		}
		mOpenPositions.add(position);
		notifyDataSetChanged();
	}

	@Override
	public void closeItem(int position) {
		mOpenPositions.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void closeAll(boolean smooth) {
		// a smooth close keeps the open positions until the rows report closed (onClose), or, with no
		// row shown, until the tap that closes them is handled (a delete button still reads its row)
		if (!smooth) {
			mOpenPositions.clear();
		} else if (mShownLayouts.isEmpty()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mOpenPositions.clear();
				}
			});
		}
		for (SwipeLayout layout : new ArrayList<SwipeLayout>(mShownLayouts)) {
			layout.close(smooth);
		}
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout l : new ArrayList<SwipeLayout>(mShownLayouts)) {
			if (l != layout) {
				l.close();
			}
		}
	}

	@Override
	public List<Integer> getOpenItems() {
		return new ArrayList<Integer>(mOpenPositions);
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> list = new ArrayList<SwipeLayout>();
		for (SwipeLayout l : mShownLayouts) {
			if (l.getOpenStatus() == SwipeLayout.Status.Open) {
				list.add(l);
			}
		}
		return list;
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mShownLayouts.remove(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return mOpenPositions.contains(position);
	}

	@Override
	public Mode getMode() {
		return mMode;
	}

	@Override
	public void setMode(Mode mode) {
		mMode = mode;
		mOpenPositions.clear();
	}

	private void notifyDataSetChanged() {
		if (mAdapter instanceof BaseAdapter) {
			((BaseAdapter) mAdapter).notifyDataSetChanged();
		}
	}

	/** Follows one row layout: its current position and its open / close events. */
	private class RowState extends SimpleSwipeListener implements SwipeLayout.OnLayout {
		int mPosition;

		RowState(int position) {
			mPosition = position;
		}

		@Override
		public void onLayout(SwipeLayout layout) {
			// a recycled row shows the state of the position it now holds
			if (isOpen(mPosition)) {
				layout.open(false, false);
			} else if (layout.getOpenStatus() == SwipeLayout.Status.Open) {
				layout.close(false, false);
			}
		}

		@Override
		public void onStartOpen(SwipeLayout layout) {
			if (mMode == Mode.Single) {
				closeAllExcept(layout);
			}
			mShownLayouts.add(layout);
		}

		@Override
		public void onOpen(SwipeLayout layout) {
			if (mMode == Mode.Single) {
				mOpenPositions.clear();
			}
			mOpenPositions.add(mPosition);
			mShownLayouts.add(layout);
		}

		@Override
		public void onClose(SwipeLayout layout) {
			mOpenPositions.remove(mPosition);
			mShownLayouts.remove(layout);
		}
	}
}
