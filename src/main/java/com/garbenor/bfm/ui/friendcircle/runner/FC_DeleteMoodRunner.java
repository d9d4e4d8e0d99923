/*
 * Deletes a share by its id, the first event parameter. Success follows the response's "ok" flag,
 * and a missing flag counts as false.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class FC_DeleteMoodRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String sharedId = (String) event.getParamAtIndex(0);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("share_id", sharedId);

		RequestParams params = new RequestParams(map);
		JSONObject jsonObj = doPost(event, "/friend/delshare", params);

		event.setSuccess(jsonObj.optBoolean("ok"));
	}

}
