package com.garbenor.bfm.im.message.groupredresponse;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.PromptViewProvider;

import java.util.HashMap;

/**
 * Renders type 147 messages as a one-line prompt.
 */
public class GroupRedResponseProvider extends PromptViewProvider{
	
	

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == Constant.XMessage_TYPE_GroupRedResponse;
	}

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_time, null);
		}
		TextView tvTime = (TextView) convertView.findViewById(R.id.tvGroupTime);
		tvTime.setText(null);
		HashMap<String, String> uidMap = (HashMap<String, String>) message.getExtObj();
		if(null != uidMap){
			// "send_u_name" is set on notices this client sent, so it picks the "receive" wording.
			// Otherwise "get_u_name" picks the "send" wording. If neither key has a value, the text
			// stays empty.
			if(!TextUtils.isEmpty(uidMap.get("send_u_name"))){
				tvTime.setText(XApplication.getApplication().getString(R.string.im_red_response_receive,uidMap.get("send_u_name")));
			}else{
				if(!TextUtils.isEmpty(uidMap.get("get_u_name"))){
					tvTime.setText(XApplication.getApplication().getString(R.string.im_red_response_send,uidMap.get("get_u_name")));
				}
			}
		}
		return convertView;
	}

}
