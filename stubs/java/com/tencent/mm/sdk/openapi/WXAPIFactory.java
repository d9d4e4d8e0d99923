package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's API factory. There is no WeChat app here: sendReq answers false
 * (not sent, so nothing is paid), unless a test set another answer for the next request with
 * setNextSendResultForTest. It keeps the last request it was given.
 */
public class WXAPIFactory {

	private static Boolean sNextSendResult;
	private static BaseReq sLastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				synchronized (WXAPIFactory.class) {
					sLastReq = req;
					Boolean result = sNextSendResult;
					sNextSendResult = null;
					return result != null && result.booleanValue();
				}
			}
		};
	}

	/** For tests: what the next sendReq answers (once). */
	public static synchronized void setNextSendResultForTest(boolean result) {
		sNextSendResult = Boolean.valueOf(result);
	}

	/** For tests: the last request sendReq was given, or null. */
	public static synchronized BaseReq getLastReqForTest() {
		return sLastReq;
	}
}
