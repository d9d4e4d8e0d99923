/*
 * Renders incoming group red-packet messages in the chat list. onSetViewHolder inflates the
 * red-packet layout into the holder's content view once, and onUpdateView fills it for each
 * message with grey text and the regular icon. GroupRedpacketsRightProvider subclasses it for
 * messages sent by the local user.
 */
package com.garbenor.bfm.im.message.groupredpackets;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.BFMCommonViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

public class GroupRedpacketsLeftProvider extends BFMCommonViewProvider<GroupRedpacketsLeftProvider.GroupRedpacketsViewHolder>{

	@Override
	public boolean acceptHandle(XMessage message) {
		// Takes only messages not sent by the local user; the right-hand subclass takes the rest
		// of this type, so each red-packet message matches one of the two providers.
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_GroupRedpackets;
	}

	@Override
	protected GroupRedpacketsViewHolder onCreateViewHolder() {
		return new GroupRedpacketsViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(View view,GroupRedpacketsViewHolder vh,
			XMessage xm) {
		// The base setup runs first, and the inflated content is then attached to the holder's
		// mContentView.
		super.onSetViewHolder(view, vh, xm);
		
		View v = LayoutInflater.from(view.getContext()).inflate(R.layout.message_content_redpackets, null);
		vh.mTextViewLabel = (TextView) v.findViewById(R.id.tv_label);
		vh.mTextViewMoney = (TextView) v.findViewById(R.id.tv_money);
		vh.mImageViewIcon = (ImageView) v.findViewById(R.id.iv_icon);
		vh.mTextViewMsg = (TextView) v.findViewById(R.id.tv_msg);
		vh.mContentView.addView(v);
	}
	
	@Override
	protected void onUpdateView(GroupRedpacketsViewHolder vh, XMessage xm) {
		// Expects a GroupRedpackets ext object; a null one makes the message field access throw.
		GroupRedpackets redpackets = (GroupRedpackets) xm.getExtObj();
		// An empty or null remark falls back to the default red-packet text.
		if (TextUtils.isEmpty(redpackets.message)) {
			vh.mTextViewMsg.setText(R.string.im_redpackets_content);
		}else {
			vh.mTextViewMsg.setText(redpackets.message);
		}
		vh.mImageViewIcon.setImageResource(R.drawable.chat_lucky);
		vh.mTextViewLabel.setTextColor(Color.rgb(73, 73, 73));
		vh.mTextViewMsg.setTextColor(Color.rgb(160, 164, 175));
		// The money view only gets a colour here; its text comes from the layout.
		vh.mTextViewMoney.setTextColor(Color.rgb(160, 164, 175));
	}
	
	/**
	 * Adds the red-packet views to the common holder so onUpdateView can restyle them without
	 * looking them up again.
	 */
	protected static class GroupRedpacketsViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextViewLabel;
		public TextView mTextViewMoney;
		public ImageView mImageViewIcon;
		public TextView mTextViewMsg;
	}

}
