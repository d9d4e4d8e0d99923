/*
 * Advances a ViewPager one page every mSwitchTime milliseconds while the host activity is resumed,
 * by posting itself as a Runnable on the pager and reposting after each switch. It also listens
 * for page selection to keep a PageIndicator in step.
 */
package com.garbenor.extention.viewpager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XBaseActivity;
import com.garbenor.view.PageIndicator;

public class AutoSwitchViewPagerActivityPlugin extends ActivityPlugin<XBaseActivity> implements Runnable, ViewPager.OnPageChangeListener{
	protected long mSwitchTime = 5000;
	
	protected ViewPager mViewPager;
	protected PageIndicator mPageIndicator;
	public AutoSwitchViewPagerActivityPlugin(ViewPager vp,PageIndicator pi){
		mViewPager = vp;
		mPageIndicator = pi;
		// Replaces any page-change listener already set on the pager.
		mViewPager.setOnPageChangeListener(this);
	}
	
	public AutoSwitchViewPagerActivityPlugin setSwitchTime(long time){
		mSwitchTime = time;
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCarousel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCarousel();
	}

	public void startCarousel(){
		// Removing first keeps repeated starts from stacking several timer chains.
		mViewPager.removeCallbacks(this);
    	mViewPager.postDelayed(this, mSwitchTime);
	}
	
	public void stopCarousel(){
		mViewPager.removeCallbacks(this);
	}
	
	@Override
	public void run() {
		PagerAdapter pa = mViewPager.getAdapter();
		if(pa != null){
			int count = pa.getCount();
			int currentItem = mViewPager.getCurrentItem();
			currentItem++;
			// Wraps to the first page after the last; with a null adapter nothing is reposted, so
			// the carousel stops.
			if(currentItem >= count){
				currentItem = 0;
			}
			mViewPager.setCurrentItem(currentItem,true);
			mViewPager.postDelayed(this, mSwitchTime);
		}
	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The modulo maps virtual positions onto indicator pages, e.g. position 7 with 3 pages
		// shows page 1.
		mPageIndicator.setPageCurrent(position % mPageIndicator.getPageCount());
	}
	
}
