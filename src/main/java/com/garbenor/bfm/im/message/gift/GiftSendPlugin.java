/*
 * Adds a "send gift" entry to the chat's send-plugin menu, which opens SendGiftActivity for the
 * chat partner under request code 102.
 */
package com.garbenor.bfm.im.message.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.SendGiftActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.utils.SystemUtils;

public class GiftSendPlugin extends SendPlugin{

	public int RequestCode = 102;
	
	public GiftSendPlugin(){
		super(BUtils.getString(R.string.userdetail_send_gift), R.drawable.chat_more_gift);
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
		Bundle bundle = new Bundle();
		bundle.putString("id", option.getString("id"));
		bundle.putBoolean("mchat", true);
		SystemUtils.launchActivityForResult(activity, SendGiftActivity.class, bundle, RequestCode);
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
