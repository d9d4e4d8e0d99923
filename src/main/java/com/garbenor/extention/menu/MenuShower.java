/*
 * Strategy for placing a built popup menu on screen; each implementation chooses its anchor and
 * position.
 */
package com.garbenor.extention.menu;

import android.widget.PopupWindow;

public interface MenuShower {

	public void showMenu(PopupWindow pw);
	
}
