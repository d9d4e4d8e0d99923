/*
 * Keeps the list of observers that a wheel registers and calls onChanged on each of them when a
 * subclass calls notifyDataChangedEvent; the list is created on first registration, so notifying
 * before any registration does nothing.
 */
package com.garbenor.bfm.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wheel's data observers; a wheel adapter tells them of changes with
 * notifyDataChangedEvent.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

	private List<DataSetObserver> mDatasetObservers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (mDatasetObservers == null) {
			mDatasetObservers = new ArrayList<DataSetObserver>();
		}
		mDatasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (mDatasetObservers != null) {
			mDatasetObservers.remove(observer);
		}
	}

	protected void notifyDataChangedEvent() {
		if (mDatasetObservers != null) {
			// Iterates over a copy so an observer may unregister during its callback.
			for (DataSetObserver observer : new ArrayList<DataSetObserver>(mDatasetObservers)) {
				observer.onChanged();
			}
		}
	}
}
