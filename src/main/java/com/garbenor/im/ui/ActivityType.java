package com.garbenor.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * The screens of the IM framework by number (1 single chat, 2 group chat, 3 discussion, 10
 * location, 21/23 login ...), registered by the application.
 */
public class ActivityType {

	private static final SparseArray<String> sMapTypeToClassName = new SparseArray<String>();

	public static void registerActivityClassName(int type,String className){
		sMapTypeToClassName.put(type, className);
	}

	/** An intent for the screen of the type, null when none is registered. */
	public static Intent createIntent(Context context,int type){
		String className = sMapTypeToClassName.get(type);
		if(className == null){
			return null;
		}
		return new Intent().setClassName(context, className);
	}

	public static void launchChatActivity(Activity activity,int type,String id,String name){
		launchChatActivity(activity, type, id, name, null);
	}

	/** Opens the screen of the type with the extras id, name and the given ones. */
	public static void launchChatActivity(Activity activity,int type,String id,String name,Bundle extras){
		Intent intent = createIntent(activity, type);
		if(intent == null){
			return;
		}
		if(extras != null){
			intent.putExtras(extras);
		}
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}
}
