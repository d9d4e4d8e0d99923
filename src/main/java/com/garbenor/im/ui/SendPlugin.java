package com.garbenor.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.im.XMessage;

/**
 * An entry of the more-panel of the chat edit view (picture, camera, location, gift ...). When it
 * is clicked, the chat screen starts the plugin's activity (option holds "id", the chat id) and
 * sends the message that onActivityResult makes from its result.
 */
public abstract class SendPlugin {

	protected String	mName;
	protected int		mIconResId;

	public SendPlugin(String name,int iconResId){
		mName = name;
		mIconResId = iconResId;
	}

	public String getName(){
		return mName;
	}

	public int getIconResId(){
		return mIconResId;
	}

	/** Whether the pull-up panels of the edit view close when the plugin is clicked. */
	public abstract boolean isHideEditPullUpView();

	public abstract int getSendType();

	public abstract int getLaunchActivityRequestCode();

	public abstract void startActivityForResult(Activity activity,int requestCode,Bundle option);

	/** The message to send for the result, or null. */
	public abstract XMessage onActivityResult(int resultCode,int requestCode,Intent data);

	public abstract XMessage onCreateXMessage();
}
