/*
 * Draws mall seller-application messages received from others as a text bubble. A text layout is
 * inflated into each holder's content view once. Each update parses the message content as JSON
 * and shows its info field.
 */
package com.garbenor.bfm.im.message.mallapplyseller;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.BFMCommonViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class BFMMallApplySellerLeft extends BFMCommonViewProvider<BFMMallApplySellerLeft.ViewHolder>{

	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallApplySeller;
	}
	
	@Override
	protected void onSetViewHolder(View convertView, ViewHolder viewHolder,
			XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder, xm);
		// The inflated text layout goes into the content area that the common provider supplies.
		// mTextView is kept in the holder for reuse.
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_text, null);
		viewHolder.mTextView = (TextView) v.findViewById(R.id.textView);
		viewHolder.mContentView.addView(v);
	}
	
	@Override
	protected ViewHolder onCreateViewHolder() {
		return new ViewHolder();
	}
	
	@Override
	protected void onUpdateView(ViewHolder viewHolder, XMessage m) {
		m.getExtString();
		String info = null;
		try {
			JSONObject jo = new JSONObject(m.getContent());
			jo.getString("id");
			info = jo.getString("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the content is not valid JSON or has no info, info stays null. The text is then
		// cleared rather than left over from a reused view.
		viewHolder.mTextView.setText(info);
	}

	protected static class ViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextView;
	}
	

}
