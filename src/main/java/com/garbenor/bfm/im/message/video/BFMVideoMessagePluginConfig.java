/*
 * On each chat activity this plugin is created for, registers the video choose provider with
 * request code 15002, the video title and this config's choose type.
 */
package com.garbenor.bfm.im.message.video;

import com.garbenor.bfm.R;
import com.garbenor.im.message.video.VideoMessagePluginConfig;
import com.garbenor.im.ui.ChatActivity;

public class BFMVideoMessagePluginConfig  extends VideoMessagePluginConfig{

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		activity.registerChooseProvider(new BFMIMChooseVideoProvider(15002).setTitle(activity.getString(R.string.video)).setChooseType(mChooseType));
		return this;
	}
}
