package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the umeng social SDK's WeChat sign-in handler (see UMSsoHandler).
 */
public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(5652);
	}

	public void setRefreshTokenAvailable(boolean available) {
	}
}
