/*
 * Sent-gift variant: it reuses the left provider's layout, accepts only the user's own gift
 * messages and colors the title and divider white.
 */
package com.garbenor.bfm.im.message;

import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;

public class BFMGiftMessageRightProvider extends BFMGiftMessageLeftProvider{

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_Gift;
	}
	
	@Override
	protected void onUpdateView(GiftViewHolder holder, XMessage m) {
		BFMApplication.setBitmap(holder.giftimage, m.getUrl(), 0);
		holder.title.setTextColor(holder.title.getResources().getColor(R.color.white));
		holder.line.setBackgroundColor(holder.line.getResources().getColor(R.color.white));
	}

}
