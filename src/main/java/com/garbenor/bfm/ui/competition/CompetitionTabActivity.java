/*
 * Hosts the latest and past competition screens as two top tabs, and sends the user to the home
 * screen when back is pressed.
 */
package com.garbenor.bfm.ui.competition;

import android.os.Bundle;
import android.view.KeyEvent;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.TopTabActivity;
import com.garbenor.utils.SystemUtils;

public class CompetitionTabActivity extends TopTabActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(CompetitionNewActivity.class,R.string.activity_new, R.drawable.selector_tab_left);
		addTab(CompetitionOldActivity.class,R.string.activity_old, R.drawable.selector_tab_right);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Home is launched only on key-down, and the event still goes on to the default handling
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& event.getAction()== KeyEvent.ACTION_DOWN){
			SystemUtils.launchHome(this);
		}
		return super.dispatchKeyEvent(event);
	}

}
