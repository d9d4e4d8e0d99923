/*
 * Right-side view for this message type. It accepts only messages the current user sent and reuses
 * the parent's view unchanged.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import com.garbenor.bfm.Constant;
import com.garbenor.im.XMessage;

public class BFMMallSIReceivedRight extends BFMMallSIReceivedLeft {
	
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallSIReceived;
	}
	
	@Override
	protected void onUpdateView(ViewHolder holder, XMessage xm) {
		super.onUpdateView(holder, xm);
	}
}
