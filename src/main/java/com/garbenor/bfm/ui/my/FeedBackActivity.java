/*
 * Collects feedback text in the edit field inherited from EditSignActivity. When the title's right
 * button is pressed, it sends non-blank text as an HTTP_FeedBack event. The result arrives in
 * onEventRunEnd, which closes the screen on success and otherwise keeps it open with the server's
 * failure message.
 */
package com.garbenor.bfm.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;

public class FeedBackActivity extends EditSignActivity{

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mEditText.setHint(R.string.setting_feedback_hint);
	}

	@Override
    protected void onTitleRightButtonClicked(View v) {
		// Trimming first means text made only of spaces counts as empty and never reaches the
		// server.
		String content = mEditText.getText().toString().trim();
        if(!TextUtils.isEmpty(content)){
        	pushEvent(BFMEventCode.HTTP_FeedBack, content);
        }else{
        	mToastManager.show(R.string.setting_feedback_toast_empty);
        }
    }
    
    @Override
    protected void setActivityLayoutId(BaseActivity.BaseAttribute ba) {
    	ba.mActivityLayoutId = R.layout.activity_feedback;
    }
    
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_FeedBack){
			if(event.isSuccess()){
				mToastManager.show(R.string.setting_feedback_toast_success);
				finish();
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BUtils.slidingOut(this);
	}
	
}
