package com.garbenor.bfm.view.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garbenor.bfm.R;
import com.garbenor.view.PageIndicator;

/**
 * A ViewPager with a row of page dots over its bottom edge. The content (onSetContentView) must
 * hold a ViewPager with the id appview_pager and a PageIndicator with the id appview_indicator.
 * The adapter says how many real pages there are (getPageCount); the dots follow them.
 */
public class IndicatorViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {

	public interface IndicatorPageAdapter {
		int getPageCount();
	}

	protected ViewPager mViewPager;
	protected PageIndicator mIndicator;
	protected PagerAdapter mAdapter;
	protected int mPageCount;
	protected int mCurrentItem;
	protected ViewPager.OnPageChangeListener mOnPageChangeListener;

	public IndicatorViewPager(Context context) {
		super(context);
		init(context);
	}

	public IndicatorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		onSetContentView(context);
		mViewPager = (ViewPager) findViewById(R.id.appview_pager);
		mIndicator = (PageIndicator) findViewById(R.id.appview_indicator);
		mViewPager.addOnPageChangeListener(this);
		onSetIndicator(mIndicator);
	}

	protected void onSetContentView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.appview_indicator_viewpager, this);
	}

	protected void onSetIndicator(PageIndicator indicator) {
	}

	public <T extends PagerAdapter & IndicatorPageAdapter> void setAdapter(T adapter) {
		mAdapter = adapter;
		mViewPager.setAdapter(adapter);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	/**
	 * Reads the page count from the adapter again and starts the dots at the first page.
	 */
	protected void notifyDataSetChanged() {
		mPageCount = mAdapter instanceof IndicatorPageAdapter ? ((IndicatorPageAdapter) mAdapter).getPageCount() : 0;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mIndicator.setPageCount(mPageCount);
		mIndicator.setPageCurrent(0);
		mCurrentItem = 0;
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		mViewPager.setCurrentItem(item, smoothScroll);
	}

	/**
	 * The pager's own position, which a cycling adapter lets run past the page count.
	 */
	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
		mIndicator.setPageCurrent(mPageCount > 0 ? position % mPageCount : position);
		mCurrentItem = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
