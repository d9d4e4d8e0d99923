/*
 * One menu row: an icon drawable resource id and a string resource id that MenuItemAdapter
 * renders.
 */
package com.garbenor.extention.menu;

public class MenuItem{
	
	public int mIcon;
	public int mTextId;
	
	public MenuItem(int icon, int textId) {
		super();
		mIcon = icon;
		mTextId = textId;
	}

}
