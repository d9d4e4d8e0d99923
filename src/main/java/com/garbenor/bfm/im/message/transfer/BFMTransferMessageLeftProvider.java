/*
 * Renders transfer chat messages that come from other users. acceptHandle selects incoming
 * transfer messages. onSetViewHolder inflates the transfer layout into the holder's content view
 * once per holder. onUpdateView fills the remark, a fixed direction label, the amount and the icon
 * from the JSON content on each bind. The right provider subclasses this one and overrides only
 * acceptHandle and onUpdateView, so both sides share the holder and layout.
 */
package com.garbenor.bfm.im.message.transfer;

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

public class BFMTransferMessageLeftProvider extends BFMCommonViewProvider<BFMTransferMessageLeftProvider.TransferViewHolder>{

	@Override
	public boolean acceptHandle(XMessage message) {
		// The condition is the inverse of the right provider's for the same type, so each transfer
		// message goes to exactly one of the two.
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_Transfer;
	}

	@Override
	protected TransferViewHolder onCreateViewHolder() {
		return new TransferViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(View convertView,TransferViewHolder viewHolder,XMessage xm){
		super.onSetViewHolder(convertView, viewHolder, xm);
		LayoutInflater inflater = LayoutInflater.from(convertView.getContext());
		View v = inflater.inflate(R.layout.message_content_transfer, null);
		viewHolder.mTextViewMsg = (TextView) v.findViewById(R.id.tv_msg);
		// mTextViewContent is bound to tv_who and only ever receives a fixed label string.
		viewHolder.mTextViewContent = (TextView) v.findViewById(R.id.tv_who);
		viewHolder.mTextViewMoney = (TextView) v.findViewById(R.id.tv_money);
		viewHolder.mImageViewIcon = (ImageView) v.findViewById(R.id.iv_icon);
		viewHolder.mContentView.addView(v);
	}
	
	@Override
	protected void onUpdateView(TransferViewHolder viewHolder,XMessage m){
		String msg = null;
		String money = "";
		try {
			JSONObject jo = new JSONObject(m.getContent());
			// A missing "remark" leaves msg empty and money is still read. On invalid JSON msg
			// stays null and money stays empty.
			msg = jo.optString("remark");
			money = jo.getString("money");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty remark from a missing key and a null remark from invalid JSON both fall back to
		// the transfer label string.
		if(TextUtils.isEmpty(msg)){
			viewHolder.mTextViewMsg.setText(R.string.im_chat_send_plugin_transfer);
		}else{
			viewHolder.mTextViewMsg.setText(msg);
		}
		// The label is fixed per side: im_transfer_left here and im_transfer_right in the right
		// provider.
		viewHolder.mTextViewContent.setText(R.string.im_transfer_left);
		// A fixed suffix is appended to the amount. For example, money "20" shows as "20" followed
		// by the suffix. With invalid JSON only the suffix is shown, because money stays "".
		viewHolder.mTextViewMoney.setText(money+"\u4e91\u5e01");
		viewHolder.mImageViewIcon.setImageResource(R.drawable.chat_transfer);
		viewHolder.mTextViewMsg.setTextColor(Color.rgb(0x49, 0x49, 0x49));
		viewHolder.mTextViewContent.setTextColor(Color.rgb(0xa0, 0xa4, 0xaf));
		viewHolder.mTextViewMoney.setTextColor(Color.rgb(0xa0, 0xa4, 0xaf));
	}
	
	/**
	 * Fields are assigned once in onSetViewHolder and reused by every onUpdateView call on the
	 * same recycled row.
	 */
	protected static class TransferViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextViewMsg;
		public TextView mTextViewContent;
		public TextView mTextViewMoney;
		public ImageView mImageViewIcon;
	}

}
