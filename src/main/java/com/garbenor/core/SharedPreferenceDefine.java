package com.garbenor.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values in the preferences "im", beside IMKernel's account, where the app reads them.
 * The application hands its Context over with setContext before any value is read.
 */
public class SharedPreferenceDefine {
	private static Context sContext;

	public static void setContext(Context context){
		sContext = context.getApplicationContext();
	}

	private static SharedPreferences getPreferences(){
		return sContext.getSharedPreferences("im", Context.MODE_PRIVATE);
	}

	public static String getStringValue(String key,String defValue){
		return getPreferences().getString(key, defValue);
	}

	public static void setStringValue(String key,String value){
		getPreferences().edit().putString(key, value).commit();
	}

	public static int getIntValue(String key,int defValue){
		return getPreferences().getInt(key, defValue);
	}

	public static void setIntValue(String key,int value){
		getPreferences().edit().putInt(key, value).commit();
	}
}
