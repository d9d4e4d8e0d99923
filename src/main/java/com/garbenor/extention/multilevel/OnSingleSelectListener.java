/*
 * Callback that receives the one item picked in single-select mode.
 */
package com.garbenor.extention.multilevel;

public interface OnSingleSelectListener<Item> {

	void onSingleItemSelect(Item item);
}
