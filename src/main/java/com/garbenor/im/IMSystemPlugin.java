package com.garbenor.im;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;

/**
 * A plugin of the IM service (XIMSystem.registerPlugin): told when it is attached, when the
 * connection logs in and out, and asked about every received message first.
 */
public abstract class IMSystemPlugin {

	protected XIMSystem mIMSystem;

	protected void onAttach(XIMSystem imSystem){
		mIMSystem = imSystem;
	}

	protected void onLogin(Connection connection){
	}

	protected void onLogout(){
	}

	/** True when the plugin has taken the message and the IM service must not handle it. */
	protected boolean onInterceptReceiveMessage(Chat chat,Message message){
		return false;
	}
}
