package com.garbenor.bfm.view.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies Views rather than text to a wheel, plus empty views placed before the first and after
 * the last item. Observers registered here are notified when the data changes, so the wheel can
 * rebuild its items.
 */
public interface WheelViewAdapter {
	
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays an empty wheel item placed before the first or after
	 * the last wheel item.
	 * @param convertView the previously local View to reuse it.
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel empty item view.
	 */
	public View getEmptyItem(View convertView,ViewGroup parent);

	/**
	 * Get a View that displays the data at the specified position in the data set. You can either
	 * create a View manually or inflate it from an XML layout file. When the View is
	 * inflated, the parent View (GridView, ListView...) will apply layout parameters
	 * defined in the layout file. You can also reuse the previously local View for
	 * the specified position to save memory and avoid a layout from being created each time.
	 * @param index the position of the item within the adapter's data set whose view we want.
	 * @param convertView the previously local View to reuse it.
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item view.
	 */
	public View getItem(int index,View convertView,ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
