/*
 * Shows a popup at the screen's right edge just below a title view, shifted by offsets. They
 * default to 7 dp in from the right and 3 dp down; the setters take pixels and chain.
 */
package com.garbenor.extention.menu;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.garbenor.utils.SystemUtils;

public class TitleRightButtonMenuShower implements MenuShower{
	
	protected View mTitleView;
	protected int mOffsetX;
	protected int mOffsetY;

	public TitleRightButtonMenuShower(View titleView) {
		mTitleView = titleView;
		mOffsetX = SystemUtils.dipToPixel(titleView.getContext(), 7);
		mOffsetY = SystemUtils.dipToPixel(titleView.getContext(), 3);
	}
	
	public TitleRightButtonMenuShower setOffsetX(int x){
		mOffsetX = x;
		return this;
	}
	
	public TitleRightButtonMenuShower setOffsetY(int y){
		mOffsetY = y;
		return this;
	}

	@Override
	public void showMenu(PopupWindow pw) {
		Rect r = new Rect();
		int[] location = new int[2];
        mTitleView.getLocationOnScreen(location);
        mTitleView.getLocalVisibleRect(r);
        // With RIGHT gravity the x offset counts in from the right edge. Example: a title whose
        // top is at y 50, with a visible height of 96 and a y offset of 6, puts the popup at y
        // 152.
        pw.showAtLocation(mTitleView, Gravity.RIGHT | Gravity.TOP, mOffsetX , location[1] + r.height() + mOffsetY);
	}
	

}
