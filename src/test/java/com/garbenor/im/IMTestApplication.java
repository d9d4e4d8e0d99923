package com.garbenor.im;

import com.garbenor.core.XApplication;

/**
 * Application of the IM tests: the IM kernel with the plain XIMSystem, logging in to
 * "im.example" at the fixed address, which bfm.im.host / bfm.im.port point at the local prosody.
 */
public class IMTestApplication extends XApplication{

	@Override
	public void onCreate() {
		super.onCreate();
		IMKernel kernel = IMKernel.getInstance();
		kernel.registerIMSystem(XIMSystem.class);
		kernel.initial(this);
	}

	@Override
	public IMLoginInfo createIMLoginInfo(String user, String pwd) {
		return new IMLoginInfo(user, pwd, "im.example", "203.0.113.10", 37302);
	}
}
