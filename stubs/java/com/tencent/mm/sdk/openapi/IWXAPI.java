package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API (get it from WXAPIFactory).
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands a request (e.g. a PayReq) to WeChat; false if it was not sent. */
	boolean sendReq(BaseReq req);
}
