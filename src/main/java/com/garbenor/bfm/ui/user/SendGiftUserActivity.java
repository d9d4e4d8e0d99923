/*
 * Points the MoreUserActivity list at "/user/giftuserlist" under its own event code, parsing each
 * entry as UserGift and sending an empty parameter map.
 */
package com.garbenor.bfm.ui.user;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.ui.video.model.UserGift;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.http.HttpMapValueBuilder;

public class SendGiftUserActivity extends MoreUserActivity{

	@Override
	protected int getLoadEventCode() {
		return BFMEventCode.HTTP_SendGiftUserList;
	}

	@Override
	protected String getLoadUrl() {
		return "/user/giftuserlist";
	}

	@Override
	protected Class<?> getInstanceClass() {
		return UserGift.class;
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		return new HttpMapValueBuilder().build();
	}

}
