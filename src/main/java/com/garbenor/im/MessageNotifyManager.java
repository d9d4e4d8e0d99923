package com.garbenor.im;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether new messages of a conversation (user id, group id or a fixed id like "comment_") are
 * notified at all.
 */
public class MessageNotifyManager {

	private static final String PREFS = "im_message_notify";

	private static MessageNotifyManager sInstance;

	public static synchronized MessageNotifyManager getInstance(){
		if(sInstance == null){
			sInstance = new MessageNotifyManager();
		}
		return sInstance;
	}

	private MessageNotifyManager(){
	}

	private SharedPreferences getPrefs(){
		return IMKernel.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isNotify(String id){
		return getPrefs().getBoolean(id, true);
	}

	public void setNotify(String id,boolean notify){
		getPrefs().edit().putBoolean(id, notify).commit();
	}
}
