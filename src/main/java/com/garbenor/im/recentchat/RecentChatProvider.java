package com.garbenor.im.recentchat;

/**
 * Turns an object (an XMessage, registered for XMessage.class) into a recent chat row.
 */
public interface RecentChatProvider {

	/** The id of the row the object belongs to; null when it makes no row. */
	public String getId(Object obj);

	public void handleRecentChat(RecentChat rc,Object obj);
}
