/*
 * Renders red-packet messages sent by the current user. It reuses the parent's holder and layout
 * and changes only which messages it accepts and how the views are filled: it reads the "msg" key
 * written by sendRedpacketsMessage and uses a white icon and white text.
 */
package com.garbenor.bfm.im.message.redpackets;

import android.graphics.Color;
import android.text.TextUtils;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BFMRedpacketsMessageRightProvider extends BFMRedpacketsMessageLeftProvider{

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_Redpackets;
	}
	
	@Override
	protected void onUpdateView(RedpacketsViewHolder viewHolder, XMessage m) {
		String msg = null;
		try {
			JSONObject jo = new JSONObject(m.getContent());
			// A missing "msg" key or invalid JSON leaves msg null, so the default string resource
			// is shown instead.
			msg = jo.getString("msg");
			jo.getString("money");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(msg)){
			viewHolder.mTextViewMsg.setText(R.string.im_redpackets_content);
		}else{
			viewHolder.mTextViewMsg.setText(msg);
		}
		// The white icon and white text are meant for the self-sent bubble, in contrast to the
		// grey styling of incoming rows.
		viewHolder.mImageViewIcon.setImageResource(R.drawable.chat_lucky_white);
		viewHolder.mTextViewLabel.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		viewHolder.mTextViewMsg.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		viewHolder.mTextViewMoney.setTextColor(Color.rgb(0xff, 0xff, 0xff));
	}
}
