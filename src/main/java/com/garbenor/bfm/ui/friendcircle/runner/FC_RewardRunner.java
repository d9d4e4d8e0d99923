/*
 * Sends a reward for a share, using the share id and an amount taken from the event parameters.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class FC_RewardRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String shareId = (String) event.getParamAtIndex(0);
		String num = (String) event.getParamAtIndex(1);

		RequestParams params = new RequestParams();
		params.put("share_id", shareId);
		// The amount is forwarded unchanged as yun_num, as the string the caller passed.
		params.put("yun_num", num);
		// success follows the server's "ok" flag, false when absent
		event.setSuccess(doPost(event, "/friend/reward", params).optBoolean("ok"));
	}

}
