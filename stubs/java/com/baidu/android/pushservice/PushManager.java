package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the baidu push SDK: there is no push service here, so no message ever comes. It
 * only records that push work was started or stopped, and with which api key.
 */
public class PushManager {

	private static boolean sWorking;
	private static int sStartCount;
	private static String sApiKey;

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		sWorking = true;
		sStartCount++;
		sApiKey = apiKey;
	}

	public static synchronized void stopWork(Context context) {
		sWorking = false;
	}

	/** For tests: whether startWork was called and stopWork not since. */
	public static synchronized boolean isWorkingForTest() {
		return sWorking;
	}

	/** For tests: how often startWork was called. */
	public static synchronized int getStartCountForTest() {
		return sStartCount;
	}

	/** For tests: the api key of the last startWork. */
	public static synchronized String getApiKeyForTest() {
		return sApiKey;
	}
}
