/*
 * Codes are numbered in declaration order as the class initializes: HTTP_PostFile is 1,
 * HTTP_Download is 2 and IM_GroupChatListChanged is 22. Reordering or inserting a line shifts
 * every later value, so a code's number only holds within one run.
 */
package com.garbenor.core;

/**
 * Event codes. Every code, the framework's below and the app's in subclasses, takes the next
 * value of the shared counter CODE_INC, so no two codes collide.
 */
public class EventCode {

	/**
	 * Holds the last value handed out; once this class has loaded it is 22.
	 */
	protected static int CODE_INC = 0;

	public static final int HTTP_PostFile				= ++CODE_INC;
	public static final int HTTP_Download				= ++CODE_INC;

	public static final int AppForceground				= ++CODE_INC;
	public static final int LoginActivityLaunched		= ++CODE_INC;

	public static final int DB_SaveMessage				= ++CODE_INC;
	public static final int DB_DeleteMessage			= ++CODE_INC;
	public static final int HandleRecentChat			= ++CODE_INC;

	public static final int IM_SendMessage				= ++CODE_INC;
	public static final int IM_ReceiveMessage			= ++CODE_INC;

	public static final int IM_AddFriendVerify			= ++CODE_INC;
	public static final int IM_AddFriendConfirm			= ++CODE_INC;
	public static final int IM_DeleteFriend				= ++CODE_INC;
	public static final int IM_GetFriendList			= ++CODE_INC;
	public static final int IM_FriendListChanged		= ++CODE_INC;

	public static final int IM_CreateGroupChat			= ++CODE_INC;
	public static final int IM_QuitGroupChat			= ++CODE_INC;
	public static final int IM_DeleteGroupChat			= ++CODE_INC;
	public static final int IM_DeleteGroupChatMember	= ++CODE_INC;
	public static final int IM_AddGroupChatMember		= ++CODE_INC;
	public static final int IM_ChangeGroupChatName		= ++CODE_INC;
	public static final int IM_GetGroupChatList			= ++CODE_INC;
	public static final int IM_GroupChatListChanged		= ++CODE_INC;

	/**
	 * Hands out a code at run time: the first call after only this class has loaded returns 23.
	 */
	public static synchronized int generateEventCode(){
		return ++CODE_INC;
	}
}
