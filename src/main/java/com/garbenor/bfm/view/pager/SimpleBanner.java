/*
 * Auto-advancing banner on IndicatorViewPager: the view is its own Runnable and posts itself every
 * five seconds to move one page forward. A drag cancels the pending advance and reaching idle
 * posts it again. Detaching removes it. Selected positions are reduced modulo mPageCount before
 * they reach the listener, the indicator and mCurrentItem.
 */
package com.garbenor.bfm.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garbenor.bfm.R;
import com.garbenor.view.PageIndicator;

public class SimpleBanner extends IndicatorViewPager implements Runnable{

	public SimpleBanner(Context context) {
		super(context);
	}
	
	public SimpleBanner(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSetContentView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_discover_banner, this);
	}
	
	@Override
	protected void onSetIndicator(PageIndicator indicator) {
		indicator.setSelectColor(getResources().getColor(R.color.tab_item_color_selected));
		indicator.setNormalColor(getResources().getColor(R.color.white));
	}

	/**
	 * In milliseconds, as postDelayed expects.
	 */
	static final int mDelay = 5 * 1000;
	
	@Override
	protected void notifyDataSetChanged() {
		
		// Removing first keeps at most one advance queued, so reloading data does not speed up the
		// rotation.
		removeCallbacks(this);
		
		super.notifyDataSetChanged();
		
		postDelayed(this, mDelay);
		
		setCurrentItem(0);
	}
	
	@Override
	public void run() {
		setCurrentItem(getCurrentItem() + 1,true);
		
		postDelayed(this, mDelay);
	}
	
	@Override
	public void onPageSelected(final int position) {
		// Example: with 3 pages, raw position 7 maps to page 1.
		final int pos = position%this.mPageCount;
		
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(pos);
		}
		
		mIndicator.setPageCurrent(pos);
		mCurrentItem = pos;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		if(state == ViewPager.SCROLL_STATE_IDLE){
			// Removing before re-posting restarts the full five-second wait after each drag.
			removeCallbacks(this);
			postDelayed(this, mDelay);
		}else{
			removeCallbacks(this);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(this);
	}
	
}
