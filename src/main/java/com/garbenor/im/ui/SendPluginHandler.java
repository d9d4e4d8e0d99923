package com.garbenor.im.ui;

/**
 * Handles a send plugin of type 0 that a message plugin bound by name
 * (PluginConfig.addSendPluginHandler), e.g. the video plugin for "video".
 */
public interface SendPluginHandler {

	public void onHandleSendPlugin(ChatActivity activity,SendPlugin plugin);
}
