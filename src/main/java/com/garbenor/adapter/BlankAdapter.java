/*
 * A single disabled row holding an empty View that is mHeight pixels tall, shown or hidden through
 * HideableAdapter.
 */
package com.garbenor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A transparent spacer row of a fixed height in pixels; it can't be clicked.
 */
public class BlankAdapter extends HideableAdapter {

	protected int mHeight;

	public BlankAdapter(int height) {
		mHeight = height;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(parent.getContext());
		}
		// Set on every call, reused views included, so the row always takes mHeight whatever view
		// was passed in.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mHeight));
		return convertView;
	}
}
