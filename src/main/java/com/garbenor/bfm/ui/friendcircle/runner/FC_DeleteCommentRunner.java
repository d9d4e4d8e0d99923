/*
 * Deletes a comment by id and reports success from the server's "ok" flag.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class FC_DeleteCommentRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		// Only the second event parameter is read, so callers must put the comment id at index 1.
		String comm_id = (String) event.getParamAtIndex(1);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("comm_id", comm_id);
		RequestParams params = new RequestParams(map);
		JSONObject jsonObj = doPost(event, "/friend/deletecomm", params);
		
		event.setSuccess(jsonObj.optBoolean("ok"));
	}
}
