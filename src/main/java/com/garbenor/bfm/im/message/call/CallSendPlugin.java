/*
 * Adds a "call" entry to the chat's send-plugin menu that opens CallActivity for a result under
 * request code 103; it builds no chat message itself.
 */
package com.garbenor.bfm.im.message.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.my.CallActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.utils.SystemUtils;

public class CallSendPlugin extends SendPlugin{

	public int RequestCode = 103;
	
	public CallSendPlugin(){
		super(BUtils.getString(R.string.im_chat_send_plugin_call), R.drawable.chat_more_phone);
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
		return RequestCode;
	}

	@Override
	public void startActivityForResult(Activity activity, int requestCode, Bundle option) {
		SystemUtils.launchActivityForResult(activity, CallActivity.class, RequestCode);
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
