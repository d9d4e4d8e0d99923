/*
 * Posts feedback content, plus an optional type, to /user/feedback and hands the parsed JSON reply
 * back on the event.
 */
package com.garbenor.bfm.ui.my;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class FeedBackRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String content = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("content", content);
		// A type is sent only when a second parameter is present and non-null.
		if(event.getParamAtIndex(1)!=null){
			params.add("type", (String)event.getParamAtIndex(1));
		}
		JSONObject jo = doPost(event, "/user/feedback", params);
		event.addReturnParam(jo);
		event.setSuccess(true);
	}

}
