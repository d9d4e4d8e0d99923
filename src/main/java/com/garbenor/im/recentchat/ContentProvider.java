package com.garbenor.im.recentchat;

import android.content.Context;

import com.garbenor.im.XMessage;

/**
 * The preview text of a message type in the recent chat list.
 */
public interface ContentProvider {

	public String getContent(Context context,XMessage xm);
}
