/*
 * Handles the user's own declined-invite notices with the left-hand layout and text; acceptHandle
 * requires isFromSelf(), the complement of BFMMallSIRNegativeLeft.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import com.garbenor.bfm.Constant;
import com.garbenor.im.XMessage;

public class BFMMallSIRNegativeRight extends BFMMallSIRNegativeLeft{

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallSIRNegative;
	}

	@Override
	protected void onUpdateView(BFMMallSIRNegativeLeft.ViewHolder holder, XMessage m) {
		super.onUpdateView(holder, m);
	}
}
