/*
 * Holds one row's data for the info list: a name looked up from a string resource, optional info
 * text, and flags for colour, arrow, width and a toggle. Chainable setters change these values.
 */
package com.garbenor.bfm.adapter;

import com.garbenor.bfm.utils.BUtils;

public class InfoItem {
	
	public boolean showArrow = true;
	
	public String name;
	
	public CharSequence info;
	
	public boolean wideMode;
	
	public int infoColor;
	
	public boolean toggle;
	
	public boolean toggleCheck;
	
	public InfoItem(int nameResId){
		name = BUtils.getString(nameResId);
	}
	
	public InfoItem(int nameResId,String info){
		name = BUtils.getString(nameResId);
		this.info = info;
	}
	
	public InfoItem setInfo(String info){
		this.info = info;
		return this;
	}
	
	public InfoItem setInfoColor(int color){
		infoColor = color;
		return this;
	}
	
	public InfoItem showArrow(boolean bShow){
		showArrow = bShow;
		return this;
	}
	
	/**
	 * Toggle mode also hides the arrow. Calling showArrow(true) afterwards would bring the arrow
	 * back beside the toggle.
	 */
	public InfoItem setToggle(boolean bToggle){
		this.showArrow = false;
		this.toggle = bToggle;
		return this;
	}
	
	public InfoItem setToggleCheck(boolean bCheck){
		toggleCheck = bCheck;
		return this;
	}
	
	public InfoItem setWideMode(boolean bWide){
		wideMode = bWide;
		return this;
	}
}
