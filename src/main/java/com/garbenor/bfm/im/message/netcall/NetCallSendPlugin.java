package com.garbenor.bfm.im.message.netcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.SendPlugin;

/**
 * Chat menu entry of the network voice call. The single chat opens NetCallActivity itself when
 * this plugin is clicked; the plugin builds no message.
 */
public class NetCallSendPlugin extends SendPlugin{

	public NetCallSendPlugin() {
		super(XApplication.getApplication().getString(R.string.im_chat_send_plugin_netcall), R.drawable.chat_more_phone);
	}

	@Override
	public boolean isHideEditPullUpView() {
		return false;
	}

	@Override
	public int getSendType() {
		return 0;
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
