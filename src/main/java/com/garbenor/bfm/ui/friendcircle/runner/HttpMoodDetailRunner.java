/*
 * Fetches one share's details by id. It returns a deleted flag and a FriendCircleRecord filled
 * from the response.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleRecord;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class HttpMoodDetailRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String share_id = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.put("share_id", share_id);
		
		JSONObject jsonObj = doPost(event, "/friend/detail", params);
		event.setSuccess(jsonObj.optBoolean("ok"));
		
		// is_delete comes first among the return params and is false when absent.
		event.addReturnParam(jsonObj.optBoolean("is_delete"));
		
		// The record keeps the requested share_id as its id, and setValuesByJSON then fills it
		// from the whole response object.
		FriendCircleRecord record = new FriendCircleRecord(share_id);
		record.setValuesByJSON(jsonObj);
		event.addReturnParam(record);
	}

}
