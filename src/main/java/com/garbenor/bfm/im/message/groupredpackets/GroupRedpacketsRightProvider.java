/*
 * Renders the local user's own group red-packet messages, reusing the left provider's layout and
 * holder but with a white icon and white text.
 */
package com.garbenor.bfm.im.message.groupredpackets;

import android.graphics.Color;
import android.text.TextUtils;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;

public class GroupRedpacketsRightProvider extends GroupRedpacketsLeftProvider{

	@Override
	public boolean acceptHandle(XMessage message) {
		// Takes only messages sent by the local user, the complement of
		// GroupRedpacketsLeftProvider.
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_GroupRedpackets;
	}

	@Override
	protected void onUpdateView(GroupRedpacketsViewHolder vh, XMessage xm) {
		GroupRedpackets redpackets = (GroupRedpackets) xm.getExtObj();
		if (TextUtils.isEmpty(redpackets.message)) {
			vh.mTextViewMsg.setText(R.string.im_redpackets_content);
		}else {
			vh.mTextViewMsg.setText(redpackets.message);
		}
		vh.mImageViewIcon.setImageResource(R.drawable.chat_lucky_white);
		vh.mTextViewLabel.setTextColor(Color.rgb(255, 255, 255));
		vh.mTextViewMsg.setTextColor(Color.rgb(255, 255, 255));
		vh.mTextViewMoney.setTextColor(Color.rgb(255, 255, 255));
	}
	
}
