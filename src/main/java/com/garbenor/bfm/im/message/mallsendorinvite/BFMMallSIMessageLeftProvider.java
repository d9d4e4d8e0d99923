/*
 * Renders incoming mall send-or-invite messages in the chat list. acceptHandle picks messages of
 * that type not sent by the user. onSetViewHolder inflates the shared request layout into the base
 * holder's content container and keeps its views. onUpdateView fills those views from the
 * message's JSON content, using the ext string as the subtype. BFMMallSIMessageRightProvider
 * reuses all of this for the user's own messages.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import android.text.TextUtils;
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

public class BFMMallSIMessageLeftProvider extends BFMCommonViewProvider<BFMMallSIMessageLeftProvider.ViewHolder>{

	@Override
	public boolean acceptHandle(XMessage message) {
		// Requiring !isFromSelf() splits the type with BFMMallSIMessageRightProvider, which
		// requires isFromSelf(), so each message of this type matches exactly one of the two.
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallSendOrInviteRequest;
	}

	@Override
	protected BFMMallSIMessageLeftProvider.ViewHolder onCreateViewHolder() {
		return new ViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, BFMMallSIMessageLeftProvider.ViewHolder viewHolder, XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		
		// Inflated with a null parent, so the view joins the tree only through the addView into
		// mContentView below.
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_mall_si_request, null);
		viewHolder.mImageViewPic = (ImageView) v.findViewById(R.id.iv_pic);
		viewHolder.mTextViewRemark = (TextView) v.findViewById(R.id.tv_remark);
		viewHolder.mTextViewAccept = (TextView) v.findViewById(R.id.tv_accept);
		viewHolder.mImageViewAccept = (ImageView) v.findViewById(R.id.iv_accept);
		viewHolder.mTextViewPay = (TextView) v.findViewById(R.id.tv_pay);
		
		viewHolder.mContentView.addView(v);
	}
	
	@Override
	protected void onUpdateView(ViewHolder holder, XMessage m) {
		String subtype = m.getExtString();
		String pic = null;
		String info = null;
		
		try{
			JSONObject jo = new JSONObject(m.getContent());
			// getString throws on a missing key, so content without an id skips the pic and info
			// reads and leaves both null; a parse failure is only printed.
			jo.getString("id");
			pic = jo.getString("pic");
			info = jo.getString("info");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		XApplication.setBitmap(holder.mImageViewPic, pic, 0);
		
		// Subtype 1 shows the accept controls and the sender's note, or a default text when info
		// is null or empty; subtype 2 hides them and shows the pay label with a fixed sentence.
		if(subtype.equals("1")){//礼物邀请
			holder.mTextViewAccept.setVisibility(View.VISIBLE);
			holder.mImageViewAccept.setVisibility(View.VISIBLE);
			holder.mTextViewPay.setVisibility(View.INVISIBLE);
			
			if(TextUtils.isEmpty(info)){
				holder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_invite_default_word));
			}else{
				holder.mTextViewRemark.setText(info);
			}
		}else if(subtype.equals("2")){//商城礼物
			holder.mTextViewAccept.setVisibility(View.INVISIBLE);
			holder.mImageViewAccept.setVisibility(View.INVISIBLE);
			holder.mTextViewPay.setVisibility(View.VISIBLE);
			holder.mTextViewRemark.setText(BFMApplication.getApplication().getString(R.string.mall_gift_invite_sentence));
		}
	}
	
	protected static class ViewHolder extends CommonViewProvider.CommonViewHolder{
		public ImageView mImageViewPic;
		public TextView mTextViewRemark;
		public TextView mTextViewAccept;
		public ImageView mImageViewAccept;
		public TextView mTextViewPay;
	}

}
