/*
 * Hosts three swipeable mall pages (gifts, square, gift box) under a tab strip, with back and
 * search icons in a custom header instead of the standard title. The selected tab's label is drawn
 * larger, and this is kept in step whether the user taps a tab or swipes a page. The tab strip is
 * 120dp narrower than the screen, so tab widths and the indicator's scroll offset are both scaled
 * to that width.
 */
package com.garbenor.bfm.ui.mall;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.AnimViewPagerActivityGroup;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.extention.view.XTabPageIndicator;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallTabActivity extends AnimViewPagerActivityGroup implements XTabPageIndicator.OnTabSelectedListener,EventManager.OnEventListener,View.OnClickListener{

	@ViewInject(id = R.id.iv_back,click = "onClick")
	ImageView mImageViewBack;
	@ViewInject(id = R.id.iv_search,click = "onClick")
	ImageView mImageViewSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs after super.onCreate so the annotated views are found in the layout set
		// through onInitAttribute.
		FinalActivity.initInjectedView(this);
		
		mTabIndicator.setOnTabSelectedListener(this);
		mTabIndicator.setTabTextColors(getResources().getColorStateList(R.color.selector_rank_indicator));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_mall_tab;
	}
	
	@Override
	protected void onAddTab() {
		addTab(R.string.mall_gift, MallGiftActivity.class);
		addTab(R.string.mall_square, MallSquareActivity.class);
		addTab(R.string.mall_gift_box, MallGiftBoxActivity.class);
	}

	@Override
	public void onEventRunEnd(Event event) {
	}

	@Override
	public void onTabSelected(int position) {
		changeTextSize(position);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		changeTextSize(position);
	}
	
	/**
	 * Selected tab gets 17sp and every other tab 15sp; this assumes each tab child contains an
	 * R.id.tvTab view.
	 */
	protected void changeTextSize(int position){
		for (int i = 0; i < getPageCount(); i++) {
			TextView tv = (TextView)mTabIndicator.getTabLayout().getChildAt(i).findViewById(R.id.tvTab);
			if (i == position) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}else {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
		}
	}
	
	@Override
	protected int getTabWidth() {
		// Example: a 1080px screen at density 3 reserves 360px, leaving (1080 - 360) / 3 = 240px
		// per tab.
		return (XApplication.getScreenWidth() - SystemUtils.dipToPixel(this, 120))/getPageCount();
	}
	
	@Override
	protected int getFixedPositionOffsetPixels(int positionOffsetPixels) {
		// Scales page-scroll pixels down to the narrower strip; with the 1080px example the factor
		// is 720 / 1080, so a 540px swipe moves the indicator 360px, truncated to int.
		return (int)(getPositionOffsetFactor()*positionOffsetPixels);
	}
	
	protected float getPositionOffsetFactor(){
		return (float)(XApplication.getScreenWidth() - SystemUtils.dipToPixel(this, 120))/XApplication.getScreenWidth();
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.iv_back == id) {
			onBackPressed();
		}else if (R.id.iv_search == id) {
			SystemUtils.launchActivity(this, MallGiftSearchActivity.class);
		}
	}
}
