package com.garbenor.extention.webrtc;

import android.text.TextUtils;

import com.garbenor.im.VCardProvider;

/**
 * The names WebRtcPlugin shows and sends with a call: the cached name of the user, else the id.
 */
public class NetCallExtInfoProvider {

	public String getName(String userId) {
		String name = VCardProvider.getInstance().getCacheName(userId);
		return TextUtils.isEmpty(name) ? userId : name;
	}
}
