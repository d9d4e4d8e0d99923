/*
 * Switches the server type when handleClick is called twice, each call less than a second after
 * the previous one, then shows the new type's URL prefix in a toast.
 */
package com.garbenor.extention.server;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;

public class ClickSwitchServerTypeHelper implements Runnable{
	
	private int mClickLogoTimes;
	
	public void handleClick(){
		mClickLogoTimes++;
		if(mClickLogoTimes >= 2){
			int type = ServerUrlManager.getInstance().switchServerType();
			mClickLogoTimes = 0;
			ToastManager.getInstance(XApplication.getApplication()).show(ServerUrlManager.getInstance().getUrlPrefix(type));
		}
		// Each click restarts the one-second timer whose run resets the count.
		XApplication.getMainThreadHandler().removeCallbacks(this);
		XApplication.getMainThreadHandler().postDelayed(this, 1000);
	}

	@Override
	public void run() {
		mClickLogoTimes = 0;
	}
}
