package com.garbenor.bfm.view.wheel.adapters;

import android.content.Context;

/**
 * A text wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < mItems.length) {
			T item = mItems[index];
			return item == null ? null : item.toString();
		}
		return null;
	}
}
