/*
 * Fetches the user's remark list and returns it as one map from uid to remark name.
 */
package com.garbenor.bfm.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRemarkListRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		Map<String, String> remarkMap = new HashMap<String, String>();
		JSONObject jo = doPost(event, "/user/remarklist", null);
		JSONArray list = jo.getJSONArray("list");
		for (int i = 0; i < list.length(); ++i ) {
			// If two entries share a uid, the later one overwrites the earlier one in the map.
			remarkMap.put(list.getJSONObject(i).getString("uid"), 
					list.getJSONObject(i).getString("remark_name"));
		}
		event.addReturnParam(remarkMap);
		event.setSuccess(true);
	}

}
