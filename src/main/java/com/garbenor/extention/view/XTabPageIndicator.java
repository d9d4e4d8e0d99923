/*
 * Builds one tab per adapter page inside a horizontal LinearLayout and keeps the selected tab in
 * step with a ViewPager in both directions. Tab clicks set the pager's item, and the pager's
 * onPageSelected callback marks the matching tab and scrolls it toward the centre. The indicator
 * registers itself as the pager's page-change listener and forwards every callback to an optional
 * outer listener. Tabs are rebuilt only by setViewPager with a new pager or by an explicit
 * notifyDataSetChanged, so adapter changes need that call.
 */
package com.garbenor.extention.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * A strip of tabs over a ViewPager, one per page with the page title (and the icon of an
 * IconPagerAdapter). Tapping a tab shows its page and tells OnTabSelectedListener; paging
 * selects the matching tab and scrolls it into view. Each tab holds a TextView R.id.tvTab.
 */
public class XTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private LinearLayout mTabLayout;

	private ViewPager mViewPager;

	private ViewPager.OnPageChangeListener mOnPageChangeListener;

	private OnTabSelectedListener mOnTabSelectedListener;

	private ColorStateList mTabTextColors;

	private int mTabWidth;

	private int mSelectedTabIndex;

	/**
	 * Uses the clicked view's position among the strip's children as the page index; this holds
	 * because notifyDataSetChanged adds tabs in page order.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = mTabLayout.indexOfChild(v);
			if (mViewPager != null) {
				// When the page changes, the pager also fires onPageSelected, so the same index
				// may be selected twice.
				mViewPager.setCurrentItem(index);
			}
			setSelectedTab(index);
			if (mOnTabSelectedListener != null) {
				mOnTabSelectedListener.onTabSelected(index);
			}
		}
	};

	public XTabPageIndicator(Context context) {
		this(context, null);
	}

	public XTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the tab strip to the scroll view's width, so weighted tabs can share it when
		// they fit.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnTabSelectedListener(OnTabSelectedListener l) {
		mOnTabSelectedListener = l;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		mOnPageChangeListener = l;
	}

	public void setTabTextColors(ColorStateList colors) {
		mTabTextColors = colors;
		for (int i = 0; i < mTabLayout.getChildCount(); ++i) {
			// Every tab inflated from xui_tab is cast and used here without a null check, so each
			// must hold a TextView tvTab.
			TextView tv = (TextView) mTabLayout.getChildAt(i).findViewById(R.id.tvTab);
			tv.setTextColor(colors);
		}
	}

	/**
	 * Width of each tab in pixels; 0 shares the strip's width among the tabs.
	 */
	public void setTabWidth(int width) {
		// Existing tabs get new layout params at once; tabs built later read mTabWidth through
		// createTabLayoutParams.
		mTabWidth = width;
		for (int i = 0; i < mTabLayout.getChildCount(); ++i) {
			mTabLayout.getChildAt(i).setLayoutParams(createTabLayoutParams());
		}
	}

	/**
	 * The LinearLayout holding the tab views, child i for page i.
	 */
	public ViewGroup getTabLayout() {
		return mTabLayout;
	}

	public void setViewPager(ViewPager vp) {
		// Passing the same pager again does not rebuild the tabs; notifyDataSetChanged does that.
		if (mViewPager == vp) {
			return;
		}
		if (mViewPager != null) {
			// Unhooks from the old pager so it no longer drives this indicator's selection.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = vp;
		// vp must not be null, since it is dereferenced here.
		vp.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager vp, int initialPosition) {
		setViewPager(vp);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		setSelectedTab(item);
	}

	/**
	 * Rebuilds the tabs from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		// Clears first, so with no pager or no adapter the strip ends up empty.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0, count = adapter.getCount(); i < count; ++i) {
			View tab = inflater.inflate(R.layout.xui_tab, mTabLayout, false);
			TextView tv = (TextView) tab.findViewById(R.id.tvTab);
			CharSequence title = adapter.getPageTitle(i);
			// A null page title becomes an empty tab label.
			tv.setText(title == null ? "" : title);
			if (iconAdapter != null) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
			}
			if (mTabTextColors != null) {
				tv.setTextColor(mTabTextColors);
			}
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, createTabLayoutParams());
		}
		// The rebuilt tabs start unselected, so the selection is restored from the pager's current
		// page.
		setSelectedTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	private LinearLayout.LayoutParams createTabLayoutParams() {
		// Example: mTabWidth 200 gives fixed 200 px tabs; 0 gives width 0 with weight 1, so four
		// tabs each take a quarter of the strip.
		if (mTabWidth > 0) {
			return new LinearLayout.LayoutParams(mTabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
	}

	private void setSelectedTab(int index) {
		mSelectedTabIndex = index;
		for (int i = 0, count = mTabLayout.getChildCount(); i < count; ++i) {
			View tab = mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			if (selected) {
				// Centres the tab. With a view width of 1000 and a 200-wide tab at left 1200, the
				// scroll goes to 1200 - 400 = 800. A negative result near the start is clamped to
				// 0.
				int left = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
				smoothScrollTo(Math.max(0, left), 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes and setCurrentItem calls land here and update the highlight before the outer
		// listener is told.
		setSelectedTab(position);
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	public static interface OnTabSelectedListener {
		public void onTabSelected(int position);
	}
}
