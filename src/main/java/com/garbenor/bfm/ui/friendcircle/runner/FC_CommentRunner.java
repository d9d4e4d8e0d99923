/*
 * Posts a comment on a share and reports the server's verdict and the comment id it returns.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class FC_CommentRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String sharedId = (String) event.getParamAtIndex(0);
		// Both ids are sent as given, including null, and the comment text comes third.
		String commId = (String) event.getParamAtIndex(1);
		String content = (String) event.getParamAtIndex(2);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("share_id", sharedId);
		map.put("comm_id", commId);
		map.put("content", content);
			
		RequestParams params = new RequestParams(map);
		JSONObject jsonObj = doPost(event, "/friend/addcomm", params);
		
		event.setSuccess(jsonObj.optBoolean("ok"));
		// The returned comm_id is an empty string when the response has none, even on success.
		event.addReturnParam(jsonObj.optString("comm_id"));
	}
}
