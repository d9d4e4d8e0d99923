/*
 * Once a login event ends successfully, opens the given main activity as a single-task intent and
 * closes the current screen; on failure nothing happens.
 */
package com.garbenor.extention.login;

import android.content.Intent;

import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

public class LoginSuccessLaunchMainActivityEventHandler implements XBaseActivity.ActivityEventHandler{

	protected Class<?> mMainClass;
	
	public LoginSuccessLaunchMainActivityEventHandler(Class<?> mainActivity){
		mMainClass = mainActivity;
	}
	
	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		if(event.isSuccess()){
			Intent i = SystemUtils.createSingleTaskIntent(activity, mMainClass);
			activity.startActivity(i);
			// Finishing after the start removes the login screen from the back stack.
			activity.finish();
		}
	}
	
}
