package com.garbenor.extention.webrtc;

import com.garbenor.im.VCardProvider;

/**
 * The names WebRtcPlugin shows for a call and sends with its signals: the cached name of the
 * user, null when none is known.
 */
public class NetCallExtInfoProvider {

	public String getName(String userId) {
		return VCardProvider.getInstance().getCacheName(userId);
	}
}
