/*
 * Renders mall-refund chat messages from the other party as a picture, a remark taken from the
 * message and a fixed caption. It builds its holder from the same layout as the delivery views,
 * and onUpdateView fills it from the JSON content on each bind. BFMMallRefundRight reuses it for
 * the user's own messages.
 */
package com.garbenor.bfm.im.message.mallrefund;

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

public class BFMMallRefundLeft extends BFMCommonViewProvider<BFMMallRefundLeft.ViewHolder> {
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// Only refund-type messages not sent by the local user; BFMMallRefundRight takes those
		// that are.
		return !message.isFromSelf() &&
				message.getType() == Constant.XMessage_TYPE_MallRefund;
	}

	@Override
	protected void onSetViewHolder(View convertView, ViewHolder viewHolder,
			XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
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
		String info = null;
		// Keys are read in the order id, pic, info, and getString throws on the first missing one,
		// so a missing key or non-JSON content leaves that value and every later one null. For
		// example, content with id and pic but no info still shows the picture.
		try {
			JSONObject jo = new JSONObject(m.getContent());
			jo.getString("id");
			pic = jo.getString("pic");
			info = jo.getString("info");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		XApplication.setBitmap(viewHolder.mImageViewPic, pic, 0);
		
		
		viewHolder.mTextViewAccept.setVisibility(View.INVISIBLE);
		viewHolder.mImageViewAccept.setVisibility(View.INVISIBLE);
		viewHolder.mTextViewPay.setVisibility(View.VISIBLE);
		viewHolder.mTextViewPay.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_more));
		viewHolder.mTextViewPay.setTextColor(BFMApplication.getApplication().getResources().getColor(R.color.text_black_2));
		
		// Subtypes "1" and "2" both show the info text; any other subtype leaves the remark with
		// whatever text the view held before.
		if(subtype.equals("1")) {
			viewHolder.mTextViewRemark.setText(info);
		} else if (subtype.equals("2")) {
			viewHolder.mTextViewRemark.setText(info);
		}	
	}
	
	protected static class ViewHolder extends CommonViewProvider.CommonViewHolder{
		public ImageView mImageViewPic;
		public TextView mTextViewRemark;
		public TextView mTextViewAccept;
		public TextView mTextViewPay;
		public ImageView mImageViewAccept;
	}
}
