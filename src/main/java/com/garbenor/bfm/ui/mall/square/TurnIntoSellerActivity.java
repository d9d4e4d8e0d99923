/*
 * Introduces becoming a seller and opens the application form from its button. It listens for the
 * local apply-success event and closes itself when that event arrives, so the user does not come
 * back to this introduction after applying. The listener is added in onCreate and removed in
 * onDestroy, so it never outlives the activity.
 */
package com.garbenor.bfm.ui.mall.square;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

/**
 * 普通用户——》卖家-简介
 */
public class TurnIntoSellerActivity extends XBaseActivity implements View.OnClickListener,EventManager.OnEventListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This lookup follows super.onCreate, so the layout given in onInitAttribute must already
		// be in place.
		Button btnSeller = (Button) findViewById(R.id.turn_into_seller_btn_apply);
		btnSeller.setOnClickListener(this);
		mEventManager.addEventListener(BFMEventCode.LOCAL_ApplyForSellerSuccess, this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.turn_into_seller_title;
		ba.mActivityLayoutId = R.layout.activity_turn_into_seller;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.turn_into_seller_btn_apply){
			SystemUtils.launchActivity(this, ApplyForSellerActivity.class);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only the apply-success code closes the screen; any other event passes to the base class
		// alone.
		if(event.getEventCode() == BFMEventCode.LOCAL_ApplyForSellerSuccess){
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate with the same code and listener.
		mEventManager.removeEventListener(BFMEventCode.LOCAL_ApplyForSellerSuccess, this);
	}

	private class DialogBtnClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The negative button only dismisses the dialog; the positive button opens the same
			// form as the apply button.
			if(which == DialogInterface.BUTTON_NEGATIVE){
				dialog.dismiss();
			}else if (which == DialogInterface.BUTTON_POSITIVE) {
				SystemUtils.launchActivity(TurnIntoSellerActivity.this, ApplyForSellerActivity.class);
			}
		}
	}
}
