/*
 * Hosts two tabs, the gift list and the square, built from one bundle with class_id "-1" and
 * is_select true. Both tab taps and page swipes call changeTextSize, which makes the selected
 * tab's label 17sp and the others 15sp. The tab width and the indicator offset both leave out
 * 120dp of screen width. The width splits the remaining pixels evenly across the pages, and the
 * offset scales swipe pixels by the remaining fraction. The back icon is wired to onClick through
 * view injection and calls onBackPressed; the search icon is hidden.
 */
package com.garbenor.bfm.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.AnimViewPagerActivityGroup;
import com.garbenor.bfm.ui.mall.gift.MallGiftListActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.extention.view.XTabPageIndicator;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallForWishActivity extends AnimViewPagerActivityGroup implements XTabPageIndicator.OnTabSelectedListener,EventManager.OnEventListener,View.OnClickListener {
	
	@ViewInject(id = R.id.iv_search)
	ImageView mImageViewSearch;
	@ViewInject(click = "onClick", id = R.id.iv_back)
	ImageView mImageViewBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		mImageViewSearch.setVisibility(View.GONE);
		mTabIndicator.setOnTabSelectedListener(this);
		mTabIndicator.setTabTextColors(getResources().getColorStateList(R.color.selector_rank_indicator));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		attribute.mHasTitle = false;
		attribute.mActivityLayoutId = R.layout.activity_mall_tab;
	}
	
	@Override
	protected void onAddTab() {
		Bundle bundle = new Bundle();
		bundle.putString("class_id", "-1");
		bundle.putBoolean("is_select", true);
		Intent intent = new Intent(this,MallGiftListActivity.class);
		intent.putExtras(bundle);
		addTab(R.string.mall_gift, intent);
		Intent intent2 = new Intent(this,MallSquareActivity.class);
		// The same bundle fills both intents, so both tabs receive identical class_id and
		// is_select extras.
		intent2.putExtras(bundle);
		addTab(R.string.mall_square, intent2);
	}
	
	/**
	 * Events are accepted through the listener interface but this screen does nothing with them.
	 */
	@Override
	public void onEventRunEnd(Event event) {}

	@Override
	public void onTabSelected(int paramInt) {
		changeTextSize(paramInt);
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		changeTextSize(position);
	}
	
	protected void changeTextSize(int index){
		TextView tv;
		// Assumes the tab layout has one child with a tvTab label for each page index from 0 to
		// getPageCount() - 1.
		for (int i = 0; i < getPageCount(); i++) {
			tv = (TextView) mTabIndicator.getTabLayout().getChildAt(i).findViewById(R.id.tvTab);
			if (i == index) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}else {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
		}
	}
	
	@Override
	protected int getTabWidth() {
		// Example: a 1080 px screen at density 3 leaves out 360 px, and 720 px shared by 2 pages
		// gives 360 px per tab.
		return (XApplication.getScreenWidth()-SystemUtils.dipToPixel(this, 120)) / getPageCount();
	}
	
	@Override
	protected int getFixedPositionOffsetPixels(int positionOffsetPixels) {
		// With the same numbers the factor is 720 / 1080 ≈ 0.667, so a 540 px swipe moves the
		// indicator 360 px, exactly one tab width.
		return (int)(getPositionOffsetFactor() * positionOffsetPixels);
	}
	
	protected float getPositionOffsetFactor(){
		// The float cast happens before the division so the fraction is not truncated to 0 by
		// integer division.
		return (float)(XApplication.getScreenWidth()-SystemUtils.dipToPixel(this, 120)) / XApplication.getScreenWidth();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.iv_back == id) {
			onBackPressed();
		}
	}

}
