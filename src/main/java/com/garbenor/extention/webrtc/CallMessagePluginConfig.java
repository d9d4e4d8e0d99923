package com.garbenor.extention.webrtc;

import android.content.Intent;

import com.garbenor.im.MessagePlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.SendPluginHandler;

/**
 * The net call's message type. As the handler of its send plugin it opens the call activity
 * for the chat's other side (extra "id").
 */
public class CallMessagePluginConfig extends MessagePlugin.PluginConfig implements SendPluginHandler {

	private Class<?> mCallActivityClass;

	public CallMessagePluginConfig(int messageType) {
		super(messageType);
	}

	public CallMessagePluginConfig setCallActivityClass(Class<?> c) {
		mCallActivityClass = c;
		return this;
	}

	@Override
	public void onHandleSendPlugin(ChatActivity activity, SendPlugin plugin) {
		if (mCallActivityClass != null) {
			Intent i = new Intent(activity, mCallActivityClass);
			i.putExtra("id", activity.getIntent().getStringExtra("id"));
			activity.startActivity(i);
		}
	}
}
