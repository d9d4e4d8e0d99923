package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the umeng social SDK's config: here it only keeps the sign-in handlers that were
 * added, so that onActivityResult can find one by its request code.
 */
public class SocializeConfig {

	private static final SocializeConfig sConfig = new SocializeConfig();

	private final List<UMSsoHandler> mSsoHandlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return sConfig;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		for (int i = mSsoHandlers.size() - 1; i >= 0; i--) {
			if (mSsoHandlers.get(i).getRequestCode() == handler.getRequestCode()) {
				mSsoHandlers.remove(i);
			}
		}
		mSsoHandlers.add(handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : mSsoHandlers) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}
}
