package com.garbenor.bfm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.bfm.R;
import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XScreenFactory;
import com.garbenor.extention.view.TabIndicatorAnimation;
import com.garbenor.extention.view.XTabPageIndicator;
import com.garbenor.utils.SystemUtils;

/**
 * Pager of child activities with the screen's title bar, a tab strip (R.id.appshell_indicator) and a line
 * under the current tab (R.id.ivIndicatorLine) that follows the paging. A layout without them
 * gets them above its pager.
 */
public abstract class AnimViewPagerActivityGroup extends XViewPagerActivityGroup implements
		View.OnClickListener {

	/**
	 * The framework's attribute under the name subclasses use without qualification.
	 */
	public static class BaseAttribute extends BaseActivity.BaseAttribute {
	}

	protected ActivityScreen mBaseScreen;

	protected XTabPageIndicator mTabIndicator;

	protected ImageView mImageViewLine;

	protected TabIndicatorAnimation mImageViewLineAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseAttribute ba = new BaseAttribute();
		onInitAttribute(ba);
		mBaseScreen = XScreenFactory.wrap(this, ba);
		mBaseScreen.onCreate();
		onAddTab();
		initViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaseScreen.onDestory();
	}

	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
	}

	protected void onInitAttribute(BaseAttribute ba) {
		onInitAttribute((BaseActivity.BaseAttribute) ba);
	}

	protected abstract void onAddTab();

	@Override
	protected void onViewPagerInited() {
		super.onViewPagerInited();
		mTabIndicator = (XTabPageIndicator) findViewById(R.id.appshell_indicator);
		if (mTabIndicator == null) {
			mTabIndicator = new XTabPageIndicator(this);
			addAbovePager(mTabIndicator, getResources().getDimensionPixelSize(R.dimen.xui_tab_min_height));
		}
		mImageViewLine = (ImageView) findViewById(R.id.ivIndicatorLine);
		if (mImageViewLine == null) {
			mImageViewLine = new ImageView(this);
			mImageViewLine.setBackgroundResource(R.color.appshell_tab_text_selected);
			addAbovePager(mImageViewLine, SystemUtils.dipToPixel(this, 2));
		}
		int offset = getOffset();
		int tabWidth = getTabWidth();
		mTabIndicator.setTabWidth(tabWidth + offset * 2);
		mTabIndicator.setViewPager(mViewPager);
		ViewGroup.LayoutParams lp = mImageViewLine.getLayoutParams();
		lp.width = tabWidth;
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).leftMargin = offset;
		}
		mImageViewLine.setLayoutParams(lp);
		mImageViewLineAnimation = new TabIndicatorAnimation(mImageViewLine, tabWidth).setOffset(offset);
	}

	private void addAbovePager(View v, int height) {
		ViewGroup parent = (ViewGroup) mViewPager.getParent();
		ViewGroup.LayoutParams lp;
		if (parent instanceof LinearLayout) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		parent.addView(v, parent.indexOfChild(mViewPager), lp);
	}

	/**
	 * Width of the line under a tab; each tab is this plus getOffset() on both sides.
	 */
	protected int getTabWidth() {
		return XApplication.getScreenWidth() / Math.max(1, getPageCount()) - getOffset() * 2;
	}

	/**
	 * Space left and right of the line within its tab.
	 */
	protected int getOffset() {
		return 0;
	}

	/**
	 * Turns the pager's scroll of a whole page into the strip's scroll of all pages' tabs.
	 */
	protected int getFixedPositionOffsetPixels(int positionOffsetPixels) {
		return positionOffsetPixels;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		if (mImageViewLineAnimation != null) {
			mImageViewLineAnimation.onTabScrolled(position,
					getFixedPositionOffsetPixels(positionOffsetPixels) / Math.max(1, getPageCount()));
		}
	}

	@Override
	public void onClick(View v) {
	}
}
