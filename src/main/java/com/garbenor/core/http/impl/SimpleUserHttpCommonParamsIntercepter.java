package com.garbenor.core.http.impl;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpCommonParamsIntercepter;
import com.garbenor.im.IMKernel;
import com.loopj.android.http.RequestParams;

/**
 * Adds the common params to each request: "user", the logged-in user's id (unless the request
 * names a user itself), and "key", the application's http key. The user is the one set with
 * setLocalUser, else the IM kernel's logged-in account.
 */
public class SimpleUserHttpCommonParamsIntercepter implements HttpCommonParamsIntercepter {

	private static volatile String sLocalUser;

	public static void setLocalUser(String user){
		sLocalUser = user;
	}

	public static String getLocalUser(){
		return sLocalUser;
	}

	@Override
	public String onInterceptAddCommonParams(Event event, String url, RequestParams params) {
		// without a user set here, the account the IM kernel holds (cleared on logout)
		String user = sLocalUser != null ? sLocalUser : IMKernel.getLocalUser();
		if(user != null && user.length() > 0 && params.getUrlParams("user") == null){
			params.put("user", user);
		}
		XApplication app = XApplication.getApplication();
		if(app != null && app.getHttpKey() != null){
			params.put("key", app.getHttpKey());
		}
		return url;
	}
}
