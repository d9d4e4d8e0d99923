/*
 * Holds a row's display name, preview text, screen type, last message time and unread count.
 * RecentChatManager stores it in XDB under the conversation id given to the constructor and fills
 * it through a RecentChatProvider.
 */
package com.garbenor.im.recentchat;

import com.garbenor.core.IDObject;

/**
 * One row of the recent chat list: a conversation with its last message.
 */
public class RecentChat extends IDObject{
	private static final long serialVersionUID = 1L;

	private String	mName;
	private String	mContent;
	private int		mActivityType;
	/**
	 * The send time of the last message. getAllRecentChat sorts on it, newest first.
	 */
	private long	mTime;
	/**
	 * Raised by one for each received unread message, and set back to 0 when the conversation is
	 * opened.
	 */
	private int		mUnreadCount;

	public RecentChat(String id){
		super(id);
	}

	public String getName(){
		return mName;
	}

	public void setName(String name){
		mName = name;
	}

	public String getContent(){
		return mContent;
	}

	public void setContent(String content){
		mContent = content;
	}

	public int getActivityType(){
		return mActivityType;
	}

	public void setActivityType(int activityType){
		mActivityType = activityType;
	}

	public long getTime(){
		return mTime;
	}

	public void setTime(long time){
		mTime = time;
	}

	public int getUnreadMessageCount(){
		return mUnreadCount;
	}

	public void setUnreadMessageCount(int count){
		mUnreadCount = count;
	}
}
