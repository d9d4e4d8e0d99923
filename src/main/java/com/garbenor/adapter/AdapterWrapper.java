/*
 * Forwards every ListAdapter query to the wrapped adapter, so a subclass overrides only the calls
 * it changes. An observer registered on the wrapper is added in two places: the wrapped adapter
 * and BaseAdapter's own list. It therefore hears both changes to the wrapped data and a subclass
 * calling notifyDataSetChanged on the wrapper itself.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Passes every call to the wrapped adapter. An observer registered here watches both the wrapped
 * adapter and the wrapper's own notifyDataSetChanged.
 */
public abstract class AdapterWrapper extends BaseAdapter {

	protected ListAdapter mWrappedAdapter;

	/**
	 * True after the latest call was registerDataSetObserver, false after
	 * unregisterDataSetObserver; it is a flag, not a count of observers.
	 */
	protected boolean mIsRegistered;

	public AdapterWrapper(ListAdapter wrapped) {
		mWrappedAdapter = wrapped;
	}

	public ListAdapter getWrappedAdapter() {
		return mWrappedAdapter;
	}

	@Override
	public int getCount() {
		return mWrappedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mWrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mWrappedAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return mWrappedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mWrappedAdapter.getItemViewType(position);
	}

	@Override
	public boolean hasStableIds() {
		return mWrappedAdapter.hasStableIds();
	}

	@Override
	public boolean isEnabled(int position) {
		return mWrappedAdapter.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mIsRegistered = true;
		// Both registrations are needed: without the wrapped one the observer misses changes to
		// the wrapped data, and without super it misses the wrapper's own notify calls.
		mWrappedAdapter.registerDataSetObserver(observer);
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mIsRegistered = false;
		mWrappedAdapter.unregisterDataSetObserver(observer);
		super.unregisterDataSetObserver(observer);
	}

	/**
	 * Registers only on the wrapper's own observer list; the wrapped adapter never sees this
	 * observer and mIsRegistered is left as it was.
	 */
	protected void superRegisterDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	protected void superUnregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}
}
