package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows of some view types can stay pinned at the top of a list.
 */
public interface StickyHeader {

	public boolean isItemViewTypeSticky(int viewType);

	public View getStickyHeaderView(View convertView, int viewType, int index, ViewGroup parent);
}
