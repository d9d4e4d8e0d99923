/*
 * Adds a transfer entry, with its label and transfer icon, to the chat's send-plugin menu. It
 * builds no message itself. It opens TransferDetailActivity for a result with type "transfer" and
 * the id from the caller's bundle. onCreateXMessage and onActivityResult both return null, so this
 * plugin returns no XMessage directly.
 */
package com.garbenor.bfm.im.message.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.TransferDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.utils.SystemUtils;

public class TransferSendPlugin extends SendPlugin{
	
	/**
	 * 106 is reported by getLaunchActivityRequestCode and also used for the launch. It differs
	 * from the red-packet plugin's 104.
	 */
	public int RequestCode = 106;
	
	public TransferSendPlugin(){
		super(BUtils.getString(R.string.im_chat_send_plugin_transfer), R.drawable.chat_more_transfer);
	}

	@Override
	public int getSendType() {
		return 0;
	}

	@Override
	public XMessage onCreateXMessage() {
		return null;
	}

	@Override
	public boolean isHideEditPullUpView() {
		return false;
	}

	@Override
	public int getLaunchActivityRequestCode() {
		return RequestCode;
	}

	@Override
	public void startActivityForResult(Activity activity, int requestCode,
			Bundle b) {
		Bundle bundle = new Bundle();
		bundle.putString("type", "transfer");
		// b must be non-null; if it has no "id", a null id is passed on. The launch uses
		// RequestCode, not the requestCode parameter.
		bundle.putString("id", b.getString("id"));
		SystemUtils.launchActivityForResult(activity, TransferDetailActivity.class, bundle, RequestCode);
	}
	
	@Override
	public XMessage onActivityResult(int resultCode, int requestCode,
			Intent data) {
		return null;
	}
}
