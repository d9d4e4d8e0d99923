/*
 * Reads and writes new-message notification switches in two private SharedPreferences files of the
 * kernel's context. The global switches are booleans that default to true, and the
 * per-conversation switches are "1"/"0" strings. isMessageSoundNotify and isMessageVibrateNotify
 * combine the global switch with the conversation's switch, but only for ids registered in
 * in-memory key sets. IMKernel.initial must have set the context first, since getPrefs calls
 * getSharedPreferences on whatever getContext returns.
 */
package com.garbenor.im;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Notification settings of new messages: the global switches (notify, sound, vibrate) and the
 * per-conversation switch ("notify extras": id to "1" on / "0" off). A conversation made a sound
 * or vibrate key follows its own switch for sound or vibration.
 */
public class IMConfigManager {

	private static final String PREFS				= "im_config";
	private static final String PREFS_EXTRAS		= "im_config_notify_extras";
	private static final String KEY_NOTIFY			= "receive_notify";
	private static final String KEY_SOUND			= "receive_sound";
	private static final String KEY_VIBRATE			= "receive_vibrate";

	private static IMConfigManager sInstance;

	public static synchronized IMConfigManager getInstance(){
		if(sInstance == null){
			sInstance = new IMConfigManager();
		}
		return sInstance;
	}

	/**
	 * Ids registered by setMessageSoundNotifyKey and setMessageVibrateNotifyKey. They live only in
	 * memory, start empty in each process and are guarded by this object's lock.
	 */
	private final Set<String> mSoundKeys = new HashSet<String>();
	private final Set<String> mVibrateKeys = new HashSet<String>();

	private IMConfigManager(){
	}

	private SharedPreferences getPrefs(String name){
		return IMKernel.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean isReceiveNewMessageNotify(){
		return getPrefs(PREFS).getBoolean(KEY_NOTIFY, true);
	}

	public boolean isReceiveNewMessageSoundNotify(){
		return getPrefs(PREFS).getBoolean(KEY_SOUND, true);
	}

	public boolean isReceiveNewMessageVibrateNotify(){
		return getPrefs(PREFS).getBoolean(KEY_VIBRATE, true);
	}

	public void setReceiveNewMessageSoundNotify(boolean b){
		getPrefs(PREFS).edit().putBoolean(KEY_SOUND, b).commit();
	}

	public void setReceiveNewMessageVibrateNotify(boolean b){
		getPrefs(PREFS).edit().putBoolean(KEY_VIBRATE, b).commit();
	}

	public synchronized void setMessageSoundNotifyKey(String id){
		mSoundKeys.add(id);
	}

	public synchronized void setMessageVibrateNotifyKey(String id){
		mVibrateKeys.add(id);
	}

	public void setNotify(String id,boolean notify){
		// Stored as strings, so getNotifyExtras and isConversationNotify read them back as "1" or
		// "0".
		getPrefs(PREFS_EXTRAS).edit().putString(id, notify ? "1" : "0").commit();
	}

	public HashMap<String, String> getNotifyExtras(){
		HashMap<String, String> map = new HashMap<String, String>();
		for(Map.Entry<String, ?> e : getPrefs(PREFS_EXTRAS).getAll().entrySet()){
			// String.valueOf turns every stored value into text, so callers get "1"/"0" exactly as
			// setNotify wrote them.
			map.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return map;
	}

	boolean isConversationNotify(String id){
		// A missing id reads as "1", so only an explicit "0" turns a conversation off.
		return !"0".equals(getPrefs(PREFS_EXTRAS).getString(id, "1"));
	}

	/** Whether a new message of the conversation sounds. */
	public synchronized boolean isMessageSoundNotify(String id){
		// Example: global sound on, id registered, extras "0" gives false; the same id
		// unregistered gives true whatever its extras say.
		return isReceiveNewMessageSoundNotify() && (!mSoundKeys.contains(id) || isConversationNotify(id));
	}

	/** Whether a new message of the conversation vibrates. */
	public synchronized boolean isMessageVibrateNotify(String id){
		return isReceiveNewMessageVibrateNotify() && (!mVibrateKeys.contains(id) || isConversationNotify(id));
	}
}
