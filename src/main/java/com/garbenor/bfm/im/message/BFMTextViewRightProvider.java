/*
 * Sent-text variant of the left text provider: it accepts only the user's own text messages and,
 * after the parent binding, forces the text color to white.
 */
package com.garbenor.bfm.im.message;

import android.app.Activity;
import android.graphics.Color;

import com.garbenor.im.XMessage;

public class BFMTextViewRightProvider extends BFMTextViewLeftProvider{
	
	public BFMTextViewRightProvider(Activity activity) {
		super(activity);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		boolean tmp = message.getType() == XMessage.TYPE_TEXT;
		if(tmp){
			tmp = message.isFromSelf();
		}
		return tmp;
	}
	
	@Override
	protected void onUpdateView(TextViewHolder viewHolder, XMessage m) {
		super.onUpdateView(viewHolder, m);
		viewHolder.mTextView.setTextColor(Color.WHITE);		
	}
	
}
