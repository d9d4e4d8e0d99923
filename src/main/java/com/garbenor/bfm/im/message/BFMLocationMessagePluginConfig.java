/*
 * Keeps the base location plugin's behavior but registers the left and right location providers
 * with the adapter.
 */
package com.garbenor.bfm.im.message;

import com.garbenor.im.message.location.LocationMessagePluginConfig;
import com.garbenor.im.ui.IMMessageAdapter;

public class BFMLocationMessagePluginConfig extends LocationMessagePluginConfig{

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new BFMLocationMessageLeftProvider());
		adapter.addIMMessageViewProvider(new BFMLocationMessageRightProvider());
	}

}
