/*
 * Posts a user id and a remark name, taken from the event's first two parameters, to the remark
 * endpoint, and marks the event successful once the post returns.
 */
package com.garbenor.bfm.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class AddRemarkRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String uid = (String) event.getParamAtIndex(0);
		String remark_name = (String) event.getParamAtIndex(1);
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("remark_name", remark_name);
		doPost(event, "/user/remark", params);
		event.setSuccess(true);
	}

}
