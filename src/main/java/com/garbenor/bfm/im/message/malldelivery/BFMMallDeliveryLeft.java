/*
 * Renders mall-delivery chat messages from the other party as a picture, a status remark and a
 * fixed caption. acceptHandle picks the messages, and onSetViewHolder fills the holder's five
 * views from an inflated layout placed in the common content container. onUpdateView then sets
 * those views from the message's JSON content and its ext string on each bind, and
 * BFMMallDeliveryRight reuses all of this for the user's own messages.
 */
package com.garbenor.bfm.im.message.malldelivery;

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

public class BFMMallDeliveryLeft extends BFMCommonViewProvider<BFMMallDeliveryLeft.ViewHolder> {
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// Takes only delivery-type messages not sent by the local user; BFMMallDeliveryRight
		// accepts the opposite isFromSelf case, so each delivery message matches exactly one of
		// the two.
		return !message.isFromSelf() &&
				message.getType() == Constant.XMessage_TYPE_MallDelivery;
	}

	@Override
	protected void onSetViewHolder(View convertView, ViewHolder viewHolder,
			XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		// Inflated without a parent and then appended to the holder's content container, so this
		// layout sits inside the common message row.
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_mall_si_request, null);
		viewHolder.mImageViewPic = ((ImageView)v.findViewById(R.id.iv_pic));
		viewHolder.mTextViewRemark = (TextView)v.findViewById(R.id.tv_remark);
		viewHolder.mTextViewAccept = (TextView)v.findViewById(R.id.tv_accept);
		viewHolder.mImageViewAccept = (ImageView)v.findViewById(R.id.iv_accept);
		viewHolder.mTextViewPay = (TextView)v.findViewById(R.id.tv_pay);
		viewHolder.mContentView.addView(v);
	}

	@Override
	protected ViewHolder onCreateViewHolder() {
		return new ViewHolder();
	}

	@Override
	protected void onUpdateView(ViewHolder viewHolder, XMessage m) {
		String subtype = m.getExtString();
		String pic = null;
		// getString throws when a key is missing, and "id" is read before "pic", so content that
		// is not JSON or lacks either key leaves pic null after the trace is printed.
		try {
			JSONObject jo = new JSONObject(m.getContent());
			jo.getString("id");
			pic = jo.getString("pic");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XApplication.setBitmap(viewHolder.mImageViewPic, pic, 0);
		
		
		// INVISIBLE rather than GONE keeps the accept text and icon in the layout without showing
		// them; only the pay text is visible, with a fixed string and colour.
		viewHolder.mTextViewAccept.setVisibility(View.INVISIBLE);
		viewHolder.mImageViewAccept.setVisibility(View.INVISIBLE);
		viewHolder.mTextViewPay.setVisibility(View.VISIBLE);
		viewHolder.mTextViewPay.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_more));
		viewHolder.mTextViewPay.setTextColor(BFMApplication.getApplication().getResources().getColor(R.color.text_black_2));
		
		// Subtype "1" shows the waiting text and "2" the on-delivery text. Any other value clears
		// the remark text.
		if(subtype.equals("1")) {
			viewHolder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_delivery_wait));
		} else if (subtype.equals("2")) {
			viewHolder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_delivery_on));
		} else {
			viewHolder.mTextViewRemark.setText("");
		}	
	}
	
	/**
	 * Filled once in onSetViewHolder and read again on every onUpdateView.
	 */
	protected static class ViewHolder extends CommonViewProvider.CommonViewHolder{
		public ImageView mImageViewPic;
		public TextView mTextViewRemark;
		public TextView mTextViewAccept;
		public TextView mTextViewPay;
		public ImageView mImageViewAccept;
	}
}
