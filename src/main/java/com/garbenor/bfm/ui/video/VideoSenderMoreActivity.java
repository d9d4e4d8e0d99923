/*
 * Lists the users who sent gifts to a production by filling the hooks of MoreUserActivity: the
 * title, the HTTP_GetSenderMore event code, the "/production/giftlist" path, and UserGift as the
 * item class.
 */
package com.garbenor.bfm.ui.video;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.MoreUserActivity;
import com.garbenor.bfm.ui.video.model.UserGift;
import com.garbenor.core.BaseActivity;

public class VideoSenderMoreActivity extends MoreUserActivity{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.userdetail_send_gift_title;
	}
	
	@Override
	protected int getLoadEventCode() {
		return BFMEventCode.HTTP_GetSenderMore;
	}
	
	@Override
	protected String getLoadUrl() {
		return "/production/giftlist";
	}
	
	@Override
	protected Class<?> getInstanceClass() {
		return UserGift.class;
	}
	
}
