package com.garbenor.im.ui;

import android.util.SparseIntArray;

/**
 * Avatars drawn from resources for conversations that are no user (groups, notices ...), by
 * activity type.
 */
public class LocalAvatar {

	private static final SparseIntArray sMapTypeToResId = new SparseIntArray();

	public static void registerAvatarResId(int activityType,int resId){
		sMapTypeToResId.put(activityType, resId);
	}

	/** 0 when none is registered. */
	public static int getAvatarResId(int activityType){
		return sMapTypeToResId.get(activityType);
	}
}
