package com.garbenor.bfm.view.wheel;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
    
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	/**
	 * Gets the maximum length of the wheel items.
	 */
	public int getMaximumLength();
}
