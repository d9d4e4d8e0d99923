/*
 * Moves a tab indicator view either by an animated translation when the selected tab changes or by
 * a left margin plus a pixel translation while tabs are being dragged.
 */
package com.garbenor.extention.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;

public class TabIndicatorAnimation {

	private View mViewIndicator;
	private int mCurrentTabIndex;
	private int mTabWidth;
	private int mOffset;
	
	public TabIndicatorAnimation(View viewIndicator,int tabWidth){
		mViewIndicator = viewIndicator;
		mTabWidth = tabWidth;
	}
	
	public TabIndicatorAnimation setOffset(int offset){
		mOffset = offset;
		return this;
	}
	
	@SuppressLint("NewApi") 
	public void onTabChanged(int currentTabIndex){
		float toX;
		// Example: tab width 100, offset 10, moving from tab 0 to tab 2 animates translationX from
		// 10 to 210 over 200 ms.
		toX = currentTabIndex * mTabWidth + mOffset;
		ObjectAnimator oa = ObjectAnimator.ofFloat(mViewIndicator, "translationX", mCurrentTabIndex * mTabWidth + mOffset,toX);
		oa.setDuration(200).start();
		mCurrentTabIndex = currentTabIndex;
	}
	
	@SuppressLint("NewApi") 
	public void onTabScrolled(int currentTabIndex,int positionOffsetPixels){
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mViewIndicator.getLayoutParams();
        // Example: tab 1 with width 100 and offset 10 gives 100 + 10*3 = 130. The indicator's
        // layout params must be MarginLayoutParams, and this path leaves mCurrentTabIndex
        // unchanged.
        mlp.leftMargin = currentTabIndex * mTabWidth + mOffset * (1 + currentTabIndex * 2);
        mViewIndicator.setLayoutParams(mlp);
        ViewHelper.setTranslationX(mViewIndicator, positionOffsetPixels);
	}
	
}
