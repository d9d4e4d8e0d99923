/*
 * Hosts the income and expense lists as two top tabs: income first with the left tab drawable,
 * expense second with the right.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.TopTabActivity;
import com.garbenor.core.BaseActivity;

public class InOutTabActivity extends TopTabActivity implements View.OnClickListener{
	private TextView mViewTitleLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(InActivity.class, R.string.gold_inout_in, R.drawable.selector_tab_left);
		addTab(OutActivity.class, R.string.gold_inout_out,R.drawable.selector_tab_right);
		// The title's back view is taken from the base screen so that a tap on it runs
		// onBackPressed like the hardware back key.
		mViewTitleLeft = (TextView) mBaseScreen.getButtonBack();
		mViewTitleLeft.setOnClickListener(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mSetContentView = true;
		attribute.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		if(mViewTitleLeft == v){
			onBackPressed();
		}
	}
}
