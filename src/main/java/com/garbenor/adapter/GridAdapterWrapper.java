/*
 * Each list row asks the wrapped adapter for up to numColumns items and places their views in the
 * cells of one reusable row layout, keeping a cell's child when its view type matches. The rows
 * themselves are disabled; clicks come from the cells and reach the listener with the wrapped
 * position. getItem and onGridItemClicked both use wrapped positions, not row positions.
 */
package com.garbenor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Lays the wrapped adapter's items out as a grid: each list row is a horizontal LinearLayout
 * with numColumns equal-width cells, the last row padded with empty cells. A tap on a cell goes
 * to OnGridItemClickListener with the wrapped position.
 */
public class GridAdapterWrapper extends AdapterWrapper implements View.OnClickListener {

	/**
	 * Must be above zero, since getCount divides by it.
	 */
	protected int mNumColumns;

	protected int mGridLayoutId;

	protected int mHorizontalSpace;

	protected int mVerticalSpace;

	protected OnGridItemClickListener mOnGridItemClickListener;

	public GridAdapterWrapper(ListAdapter wrapped, int numColumns) {
		super(wrapped);
		mNumColumns = numColumns;
	}

	public GridAdapterWrapper setGridLayoutId(int layoutId) {
		mGridLayoutId = layoutId;
		return this;
	}

	public GridAdapterWrapper setHorizontalSpace(int space) {
		mHorizontalSpace = space;
		return this;
	}

	public GridAdapterWrapper setVerticalSpace(int space) {
		mVerticalSpace = space;
		return this;
	}

	public GridAdapterWrapper setOnGridItemClickListener(OnGridItemClickListener l) {
		mOnGridItemClickListener = l;
		return this;
	}

	@Override
	public int getCount() {
		int count = mWrappedAdapter.getCount();
		// Rounds up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, the last holding one item.
		return (count + mNumColumns - 1) / mNumColumns;
	}

	@Override
	public Object getItem(int position) {
		// the screens ask with the cell's position (onGridItemClicked): the wrapped item there
		return position >= 0 && position < mWrappedAdapter.getCount() ? mWrappedAdapter.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Every row is the same LinearLayout of cells, so a single type lets any row be reused for
		// any position; the wrapped view types are handled per cell.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows never take list clicks; each cell gets its own OnClickListener in getView.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// Cells are built only for a new row; a reused row already holds mNumColumns cells tagged
		// with Cell, which the fill loop below relies on.
		if (row == null) {
			if (mGridLayoutId != 0) {
				row = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(mGridLayoutId, parent, false);
			} else {
				row = new LinearLayout(parent.getContext());
			}
			row.setOrientation(LinearLayout.HORIZONTAL);
			// Side and top padding come from the spacing values; bottom keeps the inflated
			// layout's own padding.
			row.setPadding(mHorizontalSpace, mVerticalSpace, mHorizontalSpace, row.getPaddingBottom());
			for (int i = 0; i < mNumColumns; ++i) {
				FrameLayout cell = new FrameLayout(parent.getContext());
				// Zero width with weight 1 gives every cell an equal share of the row width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				if (i > 0) {
					lp.leftMargin = mHorizontalSpace;
				}
				cell.setTag(new Cell());
				row.addView(cell, lp);
			}
		}
		final int count = mWrappedAdapter.getCount();
		for (int i = 0; i < mNumColumns; ++i) {
			FrameLayout cellLayout = (FrameLayout) row.getChildAt(i);
			Cell cell = (Cell) cellLayout.getTag();
			// Row 2 with 3 columns covers wrapped items 6, 7 and 8.
			int itemPos = position * mNumColumns + i;
			if (itemPos < count) {
				int type = mWrappedAdapter.getItemViewType(itemPos);
				// The cell's current child is offered for reuse only when it was built for the
				// same view type.
				View old = cellLayout.getChildCount() > 0 && cell.mType == type ? cellLayout.getChildAt(0) : null;
				View child = mWrappedAdapter.getView(itemPos, old, cellLayout);
				// A new view replaces the old one; it is first taken out of any other parent,
				// since addView throws when a view already has one.
				if (child != old) {
					cellLayout.removeAllViews();
					if (child.getParent() instanceof ViewGroup) {
						((ViewGroup) child.getParent()).removeView(child);
					}
					cellLayout.addView(child, new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				cell.mType = type;
				cell.mPosition = itemPos;
				cellLayout.setVisibility(View.VISIBLE);
				if (mOnGridItemClickListener != null && mWrappedAdapter.isEnabled(itemPos)) {
					cellLayout.setOnClickListener(this);
				} else {
					// setOnClickListener makes a view clickable and passing null does not undo
					// that, so clickable is turned off explicitly.
					cellLayout.setOnClickListener(null);
					cellLayout.setClickable(false);
				}
			} else {
				cell.mPosition = -1;
				cellLayout.setOnClickListener(null);
				cellLayout.setClickable(false);
				// INVISIBLE keeps the empty cell's space, so the filled cells of a short last row
				// keep the same width as in full rows.
				cellLayout.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}

	@Override
	public void onClick(View v) {
		Cell cell = (Cell) v.getTag();
		if (mOnGridItemClickListener != null && cell.mPosition >= 0) {
			// The listener gets the item's own view, or the cell itself when the cell has no
			// child.
			View child = ((ViewGroup) v).getChildCount() > 0 ? ((ViewGroup) v).getChildAt(0) : v;
			mOnGridItemClickListener.onGridItemClicked(this, child, cell.mPosition);
		}
	}

	/**
	 * Per-cell state kept as the cell's tag: the view type of its child and the wrapped position
	 * it shows, -1 when unset or empty.
	 */
	private static class Cell {
		int mType = -1;
		int mPosition = -1;
	}

	public static interface OnGridItemClickListener {
		public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position);
	}
}
