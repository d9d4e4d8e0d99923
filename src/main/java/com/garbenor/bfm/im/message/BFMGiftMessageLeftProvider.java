/*
 * Shows received gift messages. onSetViewHolder inflates message_content_gift into the common
 * content view and keeps its image, title and divider. onUpdateView loads the gift image from the
 * message URL and tints the title and divider in fixed light gray tones. The sent-gift provider
 * extends this class and reuses the same layout.
 */
package com.garbenor.bfm.im.message;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

public class BFMGiftMessageLeftProvider extends BFMCommonViewProvider<BFMGiftMessageLeftProvider.GiftViewHolder>{

	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_Gift;
	}
	
	@Override
	protected GiftViewHolder onCreateViewHolder() {
		return new GiftViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(View convertView,
			GiftViewHolder holder, XMessage xm) {
		super.onSetViewHolder(convertView, holder, xm);
		// Inflated without a parent and added to mContentView below, once per created row.
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_content_gift,null);
		holder.giftimage = (ImageView)v.findViewById(R.id.giftimage);
		holder.title = (TextView)v.findViewById(R.id.title);
		holder.line = (ImageView)v.findViewById(R.id.line);
		holder.mContentView.addView(v);
	}
	
	@Override
	protected void onUpdateView(GiftViewHolder holder, XMessage m) {
		BFMApplication.setBitmap(holder.giftimage, m.getUrl(), 0);
		// Title is set to RGB 216,210,217 and the divider to 200,194,201, slightly darker.
		holder.title.setTextColor(Color.rgb(216, 210, 217));
		holder.line.setBackgroundColor(Color.rgb(200, 194, 201));
	}
	
	protected static class GiftViewHolder extends CommonViewProvider.CommonViewHolder{
		public ImageView giftimage;
		public TextView title;
		public ImageView line;
	}

}
