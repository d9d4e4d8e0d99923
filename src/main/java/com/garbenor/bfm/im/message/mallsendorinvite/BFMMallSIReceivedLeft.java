/*
 * Renders incoming notices that a mall gift invite or mall gift was received. The holder is built
 * by inflating the shared request layout into the base content container. onUpdateView loads the
 * picture named in the JSON content, hides the accept controls and shows the pay label with a
 * fixed text and colour. It then sets a remark from one format string filled with the message's
 * user name.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.BFMCommonViewProvider;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class BFMMallSIReceivedLeft extends BFMCommonViewProvider<BFMMallSIReceivedLeft.ViewHolder>{

	@Override
	public boolean acceptHandle(XMessage message) {
		// Matches only messages of the MallSIReceived type that were not sent by the user.
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallSIReceived;
	}

	@Override
	protected void onSetViewHolder(View convertView, BFMMallSIReceivedLeft.ViewHolder viewHolder, XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_mall_si_request, null);
		viewHolder.mImageViewPic = (ImageView) v.findViewById(R.id.iv_pic);
		viewHolder.mTextViewRemark = (TextView) v.findViewById(R.id.tv_remark);
		viewHolder.mTextViewAccept = (TextView) v.findViewById(R.id.tv_accept);
		viewHolder.mImageViewAccept = (ImageView) v.findViewById(R.id.iv_accept);
		viewHolder.mTextViewPay = (TextView) v.findViewById(R.id.tv_pay);
		
		viewHolder.mContentView.addView(v);
	}
	
	@Override
	protected ViewHolder onCreateViewHolder() {
		return new ViewHolder();
	}
	
	@Override
	protected void onUpdateView(ViewHolder holder, XMessage m) {
		String subtype = m.getExtString();
		String pic = null;
		
		try{
			JSONObject jo = new JSONObject(m.getContent());
			// The id is read but not kept; if it is missing, getString throws and pic stays null.
			jo.getString("id");
			pic = jo.getString("pic");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		XApplication.setBitmap(holder.mImageViewPic, pic, 0);
		
		// All label states are reset on each update regardless of subtype, so a reused holder
		// starts from the same state.
		holder.mTextViewAccept.setVisibility(View.INVISIBLE);
		holder.mImageViewAccept.setVisibility(View.INVISIBLE);
		holder.mTextViewPay.setVisibility(View.VISIBLE);
		holder.mTextViewPay.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_more));
		holder.mTextViewPay.setTextColor(BFMApplication.getApplication().getResources().getColor(R.color.text_black_2));
		
		// Both subtypes set the same received notice; any other subtype leaves the remark
		// untouched.
		if(subtype.equals("1")){//被接受礼物邀请
			holder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_received_notice,m.getUserName()));
		}else if(subtype.equals("2")){//被同意商城礼物
			holder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_received_notice,m.getUserName()));
		}
		
	}
	
	/**
	 * Holds the same five views as the other mall holders, bound once in onSetViewHolder and
	 * refilled by each onUpdateView.
	 */
	protected static class ViewHolder extends CommonViewProvider.CommonViewHolder{
		public ImageView mImageViewPic;
		public TextView mTextViewRemark;
		public TextView mTextViewAccept;
		public ImageView mImageViewAccept;
		public TextView mTextViewPay;
	}

}
