/*
 * Adds a location entry to the chat send options. Choosing it opens SendMyLocationActivity, and
 * that activity's result becomes a location message with the coordinates and a description.
 * onCreateXMessage returns null, so a message only comes from that result.
 */
package com.garbenor.bfm.im.message.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.utils.SystemUtils;

public class LocationSendPlugin extends SendPlugin{
	
	private static final int RequestCode = 101;
	
	public LocationSendPlugin() {
		super(XApplication.getApplication().getString(R.string.location), 
				R.drawable.chat_more_location);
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
	public void startActivityForResult(Activity activity, int requestCode,
			Bundle args) {
		// The given request code and args are ignored. RequestCode is used instead, so it matches
		// the check in onActivityResult.
		SystemUtils.launchActivityForResult(activity, SendMyLocationActivity.class, RequestCode);
	}

	@Override
	public XMessage onCreateXMessage() {
		return null;
	}

	@Override
	public XMessage onActivityResult(int resultCode, int requestCode,
			Intent data) {
		// A cancelled result or a different request code yields null. The keys lat, lng and
		// location match the ones SendMyLocationActivity puts.
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCode) {
			double lng = data.getDoubleExtra("lng", 0);
			double lat = data.getDoubleExtra("lat", 0);
			String location = data.getStringExtra("location");
			XMessage message = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_LOCATION);
			message.setLocation(lat, lng);
			message.setContent(location);
			return message;
		}
		return null;
	}

	@Override
	public boolean isHideEditPullUpView() {
		return true;
	}
	

}
