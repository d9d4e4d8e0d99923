/*
 * Reads and writes app settings in SharedPreferences: the first-start flag and login-type marker
 * live in the file named "default", while generic string and boolean values and the launch image
 * URL live in a file named after the local user. Every write calls commit, which saves
 * synchronously on the calling thread. Values stored under one user are not seen after the local
 * user changes, because the file name changes with it.
 */
package com.garbenor.bfm;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

public class BFMSharedPreferenceDefine {
	
	public static final String KEY_FIRST_START = "firststart";
	public static final String NOTIFY_ABOUT_ME = "notify_about_me";
	public static final String NOTIFY_QUIT_RECEIVE = "notify_quit_receive";
	
	public static final String KEY_ALLOW_READ_CONTACT = "allowread";
	public static final String KEY_FIRST_ALLOW_READ = "firstallow";
	public static final String KEY_NEW_SENDER = "newsender";
	public static final String KEY_LATEST_LOC = "latest_location";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_KF_INSERTED = "inserted";
	public static final String KEY_LOGIN_TYPE = "logintype";
	public static final String KEY_NEW_GIFT = "newgift";
	
	public static Boolean isFirstStart(){
		// Defaults to true, so it reads true until setFirstStartOver has stored false.
		return XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).getBoolean(KEY_FIRST_START, true);
	}
	
	public static void setFirstStartOver(){
		XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_START, false).commit();
	}
	
	public static String getLoginType(){
		// An empty result means the marker was never set or was removed.
		return XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).getString(KEY_LOGIN_TYPE, "");
	}
	
	public static void setLoginType(){
		// Always stores the fixed text "type"; callers learn only whether a login type was set.
		XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit().putString(KEY_LOGIN_TYPE, "type").commit();
	}
	
	public static void removeLoginType(){
		XApplication.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE).edit().remove(KEY_LOGIN_TYPE).commit();
	}
	
	private static String getUserIdString(){
		// A null or empty local user maps to "default", so before login the per-user values share
		// the file used by the first-start flag; a user id such as "u1" selects file "u1".
		return TextUtils.isEmpty(IMKernel.getLocalUser()) ? "default" : IMKernel.getLocalUser();
	}
	
	
	public static String getStringValue(String strKey,String defValue){
		return XApplication.getApplication().getSharedPreferences(getUserIdString(),
				Context.MODE_PRIVATE).getString(strKey, defValue);
	}
	
	public static void setStringValue(String strKey,String strValue){
		XApplication.getApplication().getSharedPreferences(getUserIdString(),
				Context.MODE_PRIVATE).edit().putString(strKey, strValue).commit();
	}
	
	public static boolean getBooleanValue(String strKey,boolean defValue){
		return XApplication.getApplication().getSharedPreferences(getUserIdString(),
				Context.MODE_PRIVATE).getBoolean(strKey, defValue);
	}
	
	public static void setBooleanValue(String strKey,boolean bValue){
		XApplication.getApplication().getSharedPreferences(getUserIdString(),
				Context.MODE_PRIVATE).edit().putBoolean(strKey, bValue).commit();
	}
	
	
	public static String getLaunchImageUrl(){
		// The key text appears in all three launch image methods and must stay the same in each.
		String key = "launchImageUrl";
		return XApplication.getApplication().getSharedPreferences(getUserIdString(),
				Context.MODE_PRIVATE).getString(key, "");
	}
	
	public static void setLaunchImageUrl(String url){
		String key = "launchImageUrl";
		XApplication.getApplication().getSharedPreferences(getUserIdString(),
				Context.MODE_PRIVATE).edit().putString(key, url).commit();
	}
	
	public static void removeLaunchImageUrl(){
		String key = "launchImageUrl";
		XApplication.getApplication().getSharedPreferences(getUserIdString(),
				Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
