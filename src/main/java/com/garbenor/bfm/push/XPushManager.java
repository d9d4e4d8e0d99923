/*
 * Singleton that starts the push service once a user is initialised and serves as IMKernel's push
 * callback for starting and stopping it.
 */
package com.garbenor.bfm.push;

import com.baidu.android.pushservice.PushManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

public class XPushManager implements UserInitialListener,IMKernel.OnPushCallback{

	private static XPushManager sInstance = new XPushManager();
	
	public static XPushManager getInstance(){
		return sInstance;
	}
	
	@Override
	public void onUserInitial(String user, String pwd) {
		startPush();
	}

	@Override
	public boolean startPush() {
		// The API key is read from the "api_key" meta-data value; startPush reports true whatever
		// startWork does.
		PushManager.startWork(XApplication.getApplication(),
				0, 
				SystemUtils.getMetaValue(XApplication.getApplication(), "api_key"));
		return true;
	}

	@Override
	public void stopPush() {
		PushManager.stopWork(XApplication.getApplication());
	}

	
}
