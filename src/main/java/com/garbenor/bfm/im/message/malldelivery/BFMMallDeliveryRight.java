/*
 * Shows the local user's own delivery messages with exactly the layout and binding of
 * BFMMallDeliveryLeft; only acceptHandle differs, and onUpdateView just delegates.
 */
package com.garbenor.bfm.im.message.malldelivery;

import com.garbenor.bfm.Constant;
import com.garbenor.im.XMessage;

public class BFMMallDeliveryRight extends BFMMallDeliveryLeft {
	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() &&
				message.getType() == Constant.XMessage_TYPE_MallDelivery;
	}
	
	@Override
	protected void onUpdateView(ViewHolder viewHolder, XMessage m) {
		super.onUpdateView(viewHolder, m);
	}
}
