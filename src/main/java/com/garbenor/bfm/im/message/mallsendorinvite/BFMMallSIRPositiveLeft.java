/*
 * Renders incoming notices that a mall gift invite or mall gift was accepted. onSetViewHolder
 * inflates the shared request layout and records the pay label's layout text and colours in the
 * holder. onUpdateView loads the picture, hides the accept controls and shows the pay label. By
 * ext-string subtype, it either restores those recorded defaults or overrides them, then sets a
 * remark built from the message's user name.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import android.content.res.ColorStateList;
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

public class BFMMallSIRPositiveLeft extends BFMCommonViewProvider<BFMMallSIRPositiveLeft.ViewHolder>{

	@Override
	public boolean acceptHandle(XMessage message) {
		// BFMMallSIRPositiveRight matches the same type with isFromSelf() true.
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallSIRPositive;
	}

	@Override
	protected BFMMallSIRPositiveLeft.ViewHolder onCreateViewHolder() {
		return new ViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, BFMMallSIRPositiveLeft.ViewHolder viewHolder, XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_mall_si_request, null);
		viewHolder.mImageViewPic = (ImageView) v.findViewById(R.id.iv_pic);
		viewHolder.mTextViewRemark = (TextView) v.findViewById(R.id.tv_remark);
		viewHolder.mTextViewAccept = (TextView) v.findViewById(R.id.tv_accept);
		viewHolder.mImageViewAccept = (ImageView) v.findViewById(R.id.iv_accept);
		viewHolder.mTextViewPay = (TextView) v.findViewById(R.id.tv_pay);
		// Captured once, straight after inflation, while the label still holds the layout's
		// values; a holder reused for subtype 1 after subtype 2 needs them to undo the override.
		viewHolder.mPayDefaultText = viewHolder.mTextViewPay.getText();
		viewHolder.mPayDefaultColors = viewHolder.mTextViewPay.getTextColors();
		
		viewHolder.mContentView.addView(v);
	}
	
	@Override
	protected void onUpdateView(ViewHolder holder, XMessage m) {
		String subtype = m.getExtString();
		String pic = null;
		
		try{
			JSONObject jo = new JSONObject(m.getContent());
			// Without an id key the exception comes before pic is read, leaving pic null.
			jo.getString("id");
			pic = jo.getString("pic");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		XApplication.setBitmap(holder.mImageViewPic, pic, 0);
		
		// The accept controls are hidden for both subtypes; only the pay label's text and colour
		// and the remark vary.
		holder.mTextViewAccept.setVisibility(View.INVISIBLE);
		holder.mImageViewAccept.setVisibility(View.INVISIBLE);
		holder.mTextViewPay.setVisibility(View.VISIBLE);
		
		// Subtype "1" sets the remark and restores the pay label's layout text and colour.
		if(subtype.equals("1")){//被同意礼物邀请
			holder.mTextViewPay.setText(holder.mPayDefaultText);
			holder.mTextViewPay.setTextColor(holder.mPayDefaultColors);
			holder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_receive_positive_noitce,m.getUserName()));
		}else if(subtype.equals("2")){//被同意商城礼物
			// Subtype "2" relabels and recolours the pay label.
			holder.mTextViewPay.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_more));
			holder.mTextViewPay.setTextColor(BFMApplication.getApplication().getResources().getColor(R.color.text_black_2));
			holder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_mall_invite_positive_notice,m.getUserName()));
		}
		
	}
	
	protected static class ViewHolder extends CommonViewProvider.CommonViewHolder{
		public ImageView mImageViewPic;
		public TextView mTextViewRemark;
		public TextView mTextViewAccept;
		public ImageView mImageViewAccept;
		public TextView mTextViewPay;
		/**
		 * Layout defaults of mTextViewPay, filled in onSetViewHolder and written back for subtype
		 * 1.
		 */
		public CharSequence mPayDefaultText;
		public ColorStateList mPayDefaultColors;
	}

}
