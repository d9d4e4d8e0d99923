package com.garbenor.core.module;

/**
 * A manager (XApplication.addManager) told when a user session is initialised
 * (XApplication.notifyUserInitial).
 */
public interface UserInitialListener {
	public void onUserInitial(String user, String pwd);
}
