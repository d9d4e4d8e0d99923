/*
 * Adds a red-packet entry, with its label and wallet icon, to the chat's send-plugin menu. It does
 * not build a message itself. It opens TransferDetailActivity for a result, passing type
 * "redpackets" and the id from the caller's bundle. onCreateXMessage and onActivityResult both
 * return null, so this plugin returns no XMessage directly.
 */
package com.garbenor.bfm.im.message.redpackets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.TransferDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.utils.SystemUtils;

public class RedpacketsSendPlugin extends SendPlugin{
	
	/**
	 * 104 is reported to the framework by getLaunchActivityRequestCode and also used for the
	 * launch. It differs from the transfer plugin's 106.
	 */
	public int RequestCode = 104;
	
	public RedpacketsSendPlugin(){
		super(BUtils.getString(R.string.im_chat_send_plugin_redpackets), R.drawable.chat_more_wallet);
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
		bundle.putString("type", "redpackets");
		// b must be non-null; if it has no "id", a null id is passed on.
		bundle.putString("id", b.getString("id"));
		// The launch uses RequestCode, not the requestCode parameter.
		SystemUtils.launchActivityForResult(activity, TransferDetailActivity.class, bundle, RequestCode);
	}
	
	@Override
	public XMessage onActivityResult(int resultCode, int requestCode,
			Intent data) {
		return null;
	}
}
