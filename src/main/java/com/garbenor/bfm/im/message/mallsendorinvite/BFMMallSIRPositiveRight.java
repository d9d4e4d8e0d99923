/*
 * Shows the user's own accepted-invite notices exactly as BFMMallSIRPositiveLeft does; only
 * acceptHandle changes, requiring isFromSelf().
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import com.garbenor.bfm.Constant;
import com.garbenor.im.XMessage;

public class BFMMallSIRPositiveRight extends BFMMallSIRPositiveLeft{

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallSIRPositive;
	}
	
	@Override
	protected void onUpdateView(BFMMallSIRPositiveLeft.ViewHolder holder, XMessage m) {
		super.onUpdateView(holder, m);
	}
}
