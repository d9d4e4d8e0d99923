package com.garbenor.extention.webrtc;

import com.garbenor.im.VCardProvider;

/**
 * What a call shows of the other side besides its id: the name the IM cache holds for it.
 */
public class NetCallExtInfoProvider {

	public String getName(String userId) {
		return VCardProvider.getInstance().getCacheName(userId);
	}
}
