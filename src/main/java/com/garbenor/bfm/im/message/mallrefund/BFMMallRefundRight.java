/*
 * Shows the local user's own refund messages with the layout and binding inherited from
 * BFMMallRefundLeft; only acceptHandle changes, and onUpdateView just delegates.
 */
package com.garbenor.bfm.im.message.mallrefund;

import com.garbenor.bfm.Constant;
import com.garbenor.im.XMessage;

public class BFMMallRefundRight extends BFMMallRefundLeft {
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() &&
				message.getType() == Constant.XMessage_TYPE_MallRefund;
	}
	
	@Override
	protected void onUpdateView(ViewHolder viewHolder, XMessage m) {
		super.onUpdateView(viewHolder, m);
	}
}
