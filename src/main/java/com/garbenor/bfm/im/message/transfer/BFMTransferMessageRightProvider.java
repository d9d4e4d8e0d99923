/*
 * Renders transfer messages sent by the current user. It reuses the parent's holder and layout,
 * accepts only self-sent transfer messages, and fills the views with the right-side label and
 * white styling.
 */
package com.garbenor.bfm.im.message.transfer;

import android.graphics.Color;
import android.text.TextUtils;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BFMTransferMessageRightProvider extends BFMTransferMessageLeftProvider{

	@Override
	public boolean acceptHandle(XMessage message) {
		// The inverse of the left provider's sender test for the same type.
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_Transfer;
	}

	@Override
	protected void onUpdateView(TransferViewHolder viewHolder,XMessage m){
		String msg = null;
		String money = "";
		try {
			// Reads the same keys sendTransferMessage writes. A missing "remark" leaves msg empty
			// and money is still read. On invalid JSON msg stays null and money stays empty.
			JSONObject jo = new JSONObject(m.getContent());
			msg = jo.optString("remark");
			money = jo.getString("money");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Falls back to the transfer label string when the remark is empty or null.
		if(TextUtils.isEmpty(msg)){
			viewHolder.mTextViewMsg.setText(R.string.im_chat_send_plugin_transfer);
		}else{
			viewHolder.mTextViewMsg.setText(msg);
		}
		// Shows the outgoing-direction label instead of the left provider's im_transfer_left.
		viewHolder.mTextViewContent.setText(R.string.im_transfer_right);
		// The amount gets the same fixed suffix as on the left side. On invalid JSON only the
		// suffix is shown, because money stays "".
		viewHolder.mTextViewMoney.setText(money+"\u4e91\u5e01");
		// The white icon and white text contrast with the grey styling of incoming rows.
		viewHolder.mImageViewIcon.setImageResource(R.drawable.chat_transfer_white);
		viewHolder.mTextViewMsg.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		viewHolder.mTextViewContent.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		viewHolder.mTextViewMoney.setTextColor(Color.rgb(0xff, 0xff, 0xff));
	}
}
