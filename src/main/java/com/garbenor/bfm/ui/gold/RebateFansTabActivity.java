/*
 * Groups the three fan-level rebate lists as pager tabs and registers itself as the indicator's
 * tab-selection listener. Each tab is a separate activity that loads its own level.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.view.View;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.AnimViewPagerActivityGroup;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.extention.view.XTabPageIndicator;

public class RebateFansTabActivity extends AnimViewPagerActivityGroup implements XTabPageIndicator.OnTabSelectedListener,
		EventManager.OnEventListener, View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTabIndicator.setOnTabSelectedListener(this);
	}
	
	@Override
    protected void onAddTab() {
        // Tab order follows the level (first, second, third), matching the level parameter each
        // tab activity sends.
        addTab(R.string.gold_rebate_fans_1, RebateFansOneActivity.class);
        addTab(R.string.gold_rebate_fans_2, RebateFansTwoActivity.class);
        addTab(R.string.gold_rebate_fans_3, RebateFansThreeActivity.class);
    }
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		// No title bar, since this group is itself shown as a tab inside RebateTabActivity.
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_rebate_fans_tab;
	}
	
	@Override
	public void onTabSelected(int position) {
	
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		
	}
}
