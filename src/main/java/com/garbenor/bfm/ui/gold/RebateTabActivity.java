/*
 * Top-level rebate screen with two tabs: the fan-level tab group on the left and the rebate detail
 * list on the right. Its title back button closes the screen.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.TopTabActivity;
import com.garbenor.core.BaseActivity;

public class RebateTabActivity extends TopTabActivity implements View.OnClickListener{

	private TextView mViewTitleLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(RebateFansTabActivity.class, R.string.gold_rebate_fans, R.drawable.selector_tab_left);
		addTab(RebateDetailActivity.class, R.string.gold_rebate_detail, R.drawable.selector_tab_right);
		
		// The base screen's back button is cast to TextView and handled here, where onClick routes
		// only this view to onBackPressed.
		mViewTitleLeft = (TextView)mBaseScreen.getButtonBack();
		mViewTitleLeft.setOnClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mSetContentView = true;
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		if(mViewTitleLeft == v){
			onBackPressed();
		}
	}
}
