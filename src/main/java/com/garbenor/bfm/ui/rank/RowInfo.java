package com.garbenor.bfm.ui.rank;

import java.util.List;

/**
 * One laid-out row of cards: its height in grid rows, the items in it and the area left over.
 */
public class RowInfo {

	private final int mRowHeight;
	private final List<RowItem> mItems;
	private final float mSpaceLeft;

	public RowInfo(int rowHeight, List<RowItem> items, float spaceLeft) {
		mRowHeight = rowHeight;
		mItems = items;
		mSpaceLeft = spaceLeft;
	}

	public List<RowItem> getItems() {
		return mItems;
	}

	public int getRowHeight() {
		return mRowHeight;
	}

	public float getSpaceLeft() {
		return mSpaceLeft;
	}
}
