package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay task. There is no Alipay here: pay answers at once that the
 * payment was cancelled (resultStatus 6001, in the SDK's result format), unless a test set the
 * next answer with setNextResultForTest. No Alipay account is found on this device.
 */
public class PayTask {

	public static final String RESULT_CANCELLED = "resultStatus={6001};memo={cancelled: no Alipay here};result={}";

	private static String sNextResult;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = sNextResult;
			sNextResult = null;
			return result != null ? result : RESULT_CANCELLED;
		}
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	/** For tests: the raw result string the next pay call answers (once). */
	public static synchronized void setNextResultForTest(String result) {
		sNextResult = result;
	}
}
