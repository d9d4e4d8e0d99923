package com.garbenor.im;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import stubserver.Prosody;

/**
 * Set-up of the IM tests against a real prosody: the server and its accounts, the IM settings
 * pointing at it, and one user logged in at a time (one user per app).
 */
public abstract class ProsodyTestBase {

	protected static Prosody sProsody;

	private ServiceController<XIMSystem> mService;

	/** Starts prosody with the given accounts (password pw) and points the IM core at it. */
	protected static void startProsody(String... users) throws Exception{
		sProsody = Prosody.start();
		for(String user : users){
			sProsody.createAccount(user, "pw");
		}
		System.setProperty("bfm.im.host", "127.0.0.1");
		System.setProperty("bfm.im.port", String.valueOf(sProsody.getC2sPort()));
	}

	@AfterClass
	public static void stopProsody(){
		if(sProsody != null){
			sProsody.stop();
			sProsody = null;
		}
	}

	@After
	public void logoutIM(){
		IMKernel.logout();
		if(mService != null){
			mService.destroy();
		}
	}

	protected XIMSystem login(String user) throws Exception{
		return login(user, "pw");
	}

	/** Logs the user in (the one before out) and waits for the connection. */
	protected XIMSystem login(String user,String password) throws Exception{
		IMKernel.logout();
		IMKernel.login(user, password);
		if(mService == null){
			mService = Robolectric.buildService(XIMSystem.class).create();
		}
		long end = System.currentTimeMillis() + 60000;
		while(!IMKernel.isIMConnectionAvailable() && System.currentTimeMillis() < end){
			Thread.sleep(100);
		}
		assertTrue("login " + user, IMKernel.isIMConnectionAvailable());
		return mService.get();
	}
}
