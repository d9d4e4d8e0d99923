package com.garbenor.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.im.XMessage;

/**
 * A send plugin the chat screen handles itself, by type: 2 picture from the album, 3 picture
 * from the camera, 0 the handler a message plugin bound to the same name
 * (PluginConfig.addSendPluginHandler).
 */
public class TypeSendPlugin extends SendPlugin{

	public static final int TYPE_HANDLER	= 0;
	public static final int TYPE_ALBUM		= 2;
	public static final int TYPE_CAMERA		= 3;

	protected int mType;

	public TypeSendPlugin(String name,int iconResId,int type){
		super(name, iconResId);
		mType = type;
	}

	public int getType(){
		return mType;
	}

	@Override
	public boolean isHideEditPullUpView() {
		return true;
	}

	@Override
	public int getSendType() {
		return mType;
	}

	@Override
	public int getLaunchActivityRequestCode() {
		return 0;
	}

	@Override
	public void startActivityForResult(Activity activity, int requestCode, Bundle option) {
	}

	@Override
	public XMessage onActivityResult(int resultCode, int requestCode, Intent data) {
		return null;
	}

	@Override
	public XMessage onCreateXMessage() {
		return null;
	}
}
