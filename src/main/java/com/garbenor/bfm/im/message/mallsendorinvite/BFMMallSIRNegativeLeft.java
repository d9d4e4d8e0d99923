/*
 * Renders incoming notices that a mall gift invite or mall gift was declined. Like the other mall
 * providers, it inflates the shared request layout into the holder's content container.
 * onUpdateView loads the picture named in the JSON content and hides the accept controls. It then
 * gives the pay label a fixed text and colour and picks the remark by ext-string subtype, filling
 * in the message's user name.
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

public class BFMMallSIRNegativeLeft extends BFMCommonViewProvider<BFMMallSIRNegativeLeft.ViewHolder> {

	@Override
	public boolean acceptHandle(XMessage message) {
		// Paired with BFMMallSIRNegativeRight, which flips the isFromSelf() test, so each message
		// of this type has one provider.
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallSIRNegative;
	}

	@Override
	protected void onSetViewHolder(View convertView, BFMMallSIRNegativeLeft.ViewHolder viewHolder, XMessage xm) {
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
			// A missing id throws before pic is read, so pic stays null; parse errors are only
			// printed.
			jo.getString("id");
			pic = jo.getString("pic");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		XApplication.setBitmap(holder.mImageViewPic, pic, 0);
		
		// These label states are set on every update whatever the subtype, so a reused holder does
		// not keep accept controls or pay text from an earlier message.
		holder.mTextViewAccept.setVisibility(View.INVISIBLE);
		holder.mImageViewAccept.setVisibility(View.INVISIBLE);
		holder.mTextViewPay.setVisibility(View.VISIBLE);
		holder.mTextViewPay.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_more));
		holder.mTextViewPay.setTextColor(BFMApplication.getApplication().getResources().getColor(R.color.text_black_2));
		
		// The subtype picks the format string, and the message's user name fills its placeholder;
		// other subtypes leave the remark as it was.
		if(subtype.equals("1")){//被拒绝礼物邀请
			holder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_receive_negative_noitce,m.getUserName()));
		}else if(subtype.equals("2")){//被拒绝商城礼物
			holder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_invite_negative_notice,m.getUserName()));
		}
	}

	protected static class ViewHolder extends CommonViewProvider.CommonViewHolder {
        public ImageView mImageViewPic;
        public TextView mTextViewRemark;
        public TextView mTextViewAccept;
        public ImageView mImageViewAccept;
        public TextView mTextViewPay;
    }

}
