/*
 * Draws the same mall send-or-invite bubble for messages the user sent: only acceptHandle differs,
 * requiring isFromSelf(), and onUpdateView defers to the left-hand provider.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import com.garbenor.bfm.Constant;
import com.garbenor.im.XMessage;

public class BFMMallSIMessageRightProvider extends BFMMallSIMessageLeftProvider {

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallSendOrInviteRequest;
	}
	
	@Override
	protected void onUpdateView(BFMMallSIMessageLeftProvider.ViewHolder holder, XMessage m) {
		super.onUpdateView(holder, m);
		
	}
}
