/*
 * Renders red-packet chat messages that come from other users. acceptHandle picks incoming
 * messages of the red-packet type. onSetViewHolder inflates the red-packet content layout once per
 * holder and keeps its views in the holder. onUpdateView fills those views from the message's JSON
 * content each time the row is bound. The right-hand subclass reuses this holder and layout and
 * overrides only acceptHandle and onUpdateView.
 */
package com.garbenor.bfm.im.message.redpackets;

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

import org.json.JSONException;
import org.json.JSONObject;

public class BFMRedpacketsMessageLeftProvider extends BFMCommonViewProvider<BFMRedpacketsMessageLeftProvider.RedpacketsViewHolder>{
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// Only messages not sent by the current user match here. The right provider takes the
		// self-sent ones, so each red-packet message matches exactly one of the two providers.
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_Redpackets;
	}

	@Override
	protected RedpacketsViewHolder onCreateViewHolder() {
		return new RedpacketsViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(View convertView,RedpacketsViewHolder viewHolder,XMessage xm){
		// Calls the base setup first, then inflates the layout without a parent and appends it to
		// the holder's mContentView, so the red-packet content sits inside the common message
		// frame.
		super.onSetViewHolder(convertView, viewHolder, xm);
		LayoutInflater inflater = LayoutInflater.from(convertView.getContext());
		View v = inflater.inflate(R.layout.message_content_redpackets, null);
		viewHolder.mTextViewLabel = (TextView) v.findViewById(R.id.tv_label);
		viewHolder.mTextViewMoney = (TextView) v.findViewById(R.id.tv_money);
		viewHolder.mImageViewIcon = (ImageView) v.findViewById(R.id.iv_icon);
		viewHolder.mTextViewMsg = (TextView) v.findViewById(R.id.tv_msg);
		viewHolder.mContentView.addView(v);
	}
	
	@Override
	protected void onUpdateView(RedpacketsViewHolder viewHolder,XMessage m){
		// msg stays null if the content is not valid JSON or has no "remark" key, because
		// getString throws in both cases. The empty check below then falls back to the default
		// string resource.
		String msg = null;
		try {
			JSONObject jo = new JSONObject(m.getContent());
			msg = jo.getString("remark");
			jo.getString("money");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(msg)){
			viewHolder.mTextViewMsg.setText(R.string.im_redpackets_content);
		}else{
			viewHolder.mTextViewMsg.setText(msg);
		}
		// Incoming rows use the plain icon with dark label and grey text. The right provider
		// switches to the white icon and white text.
		viewHolder.mImageViewIcon.setImageResource(R.drawable.chat_lucky);
		viewHolder.mTextViewLabel.setTextColor(Color.rgb(0x49, 0x49, 0x49));
		viewHolder.mTextViewMsg.setTextColor(Color.rgb(0xa0, 0xa4, 0xaf));
		viewHolder.mTextViewMoney.setTextColor(Color.rgb(0xa0, 0xa4, 0xaf));
	}
	
	protected static class RedpacketsViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextViewLabel;
		public TextView mTextViewMsg;
		public TextView mTextViewMoney;
		public ImageView mImageViewIcon;
	}

}
