/*
 * Draws the same seller-application text for messages this client sent. The view building and JSON
 * parsing are inherited unchanged from the received-message provider.
 */
package com.garbenor.bfm.im.message.mallapplyseller;

import com.garbenor.bfm.Constant;
import com.garbenor.im.XMessage;

public class BFMMallApplySellerRight extends BFMMallApplySellerLeft{

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.isFromSelf() && message.getType() == Constant.XMessage_TYPE_MallApplySeller;
	}
	
	@Override
	protected void onUpdateView(ViewHolder viewHolder, XMessage m) {
		super.onUpdateView(viewHolder, m);
	}

}
