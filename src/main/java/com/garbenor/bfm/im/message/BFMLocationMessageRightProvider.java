/*
 * Sent-location variant: it accepts only the user's own location messages and, after the parent
 * binding, turns the tip and location texts white.
 */
package com.garbenor.bfm.im.message;

import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;

public class BFMLocationMessageRightProvider extends BFMLocationMessageLeftProvider{

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == XMessage.TYPE_LOCATION;
	}

	@Override
	protected void onUpdateView(LocationViewHolder holder, XMessage m) {
		// Parent binding runs first, so the white colors set below are the last ones applied.
		super.onUpdateView(holder, m);
		holder.mTextViewTip.setTextColor(XApplication.getApplication().getResources().getColor(R.color.white));
		holder.mTextViewLocation.setTextColor(XApplication.getApplication().getResources().getColor(R.color.white));
	}
	
}
