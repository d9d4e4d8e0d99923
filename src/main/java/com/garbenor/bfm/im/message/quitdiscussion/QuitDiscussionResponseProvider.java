/*
 * Shows a quit-discussion message as one line of prompt text. It inflates the message_time layout
 * and fills it with group_prompt_quited_group, formatted with the sender name from the message's
 * ext map.
 */
package com.garbenor.bfm.im.message.quitdiscussion;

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
 * 获取extobj数据为用户名的提示
 * 系统消息的显示类
 */
public class QuitDiscussionResponseProvider extends PromptViewProvider{

	@Override
	public boolean acceptHandle(XMessage xm) {
		// Matches on type only, so messages from self and from others share this view.
		return xm.getType() == Constant.XMessage_TYPE_QuitDiscussionResponse;
	}

	@Override
	public View getView(XMessage m, View convertView, ViewGroup parent) {
		// A recycled convertView is reused; a new layout is inflated only when none is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.message_time, null);
		}
		TextView groupTime = (TextView) convertView.findViewById(R.id.tvGroupTime);
		// The cast expects the HashMap set by sendQuitDiscussionMessage, read by its "send_u_name"
		// key.
		HashMap<String, String> uidMap = (HashMap<String, String>) m.getExtObj();
		// Without a map or sender name the text is cleared, so a reused convertView does not keep
		// its earlier text.
		if(uidMap != null && !TextUtils.isEmpty(uidMap.get("send_u_name"))){
			groupTime.setText(XApplication.getApplication().getString(R.string.group_prompt_quited_group, uidMap.get("send_u_name")));
		} else {
			groupTime.setText("");
		}
		return convertView;
	}
}
