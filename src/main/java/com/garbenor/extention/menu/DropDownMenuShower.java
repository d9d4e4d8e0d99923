/*
 * Shows a popup flush with the screen's left edge, just under the visible part of an anchor view.
 */
package com.garbenor.extention.menu;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class DropDownMenuShower implements MenuShower{
	
	private View mAnchor;

	public DropDownMenuShower(View anchor) {
		mAnchor = anchor;
	}

	@Override
	public void showMenu(PopupWindow pw) {
		Rect r = new Rect();
		int[] location = new int[2];
		View v = mAnchor;
        v.getLocationOnScreen(location);
        v.getLocalVisibleRect(r);
        // Example: an anchor whose top is at screen y 200 with a visible height of 48 px puts the
        // popup at x 0, y 248.
        pw.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0 , location[1] + r.height());
	}

}
