/*
 * Fetches the city list by posting to /activity/citylist and returns two lists of JSON objects as
 * return params, the "hot" array first and the "list" array second, then marks the event
 * successful. If either key is missing, getJSONArray throws and success is never set.
 */
package com.garbenor.bfm.ui.rank;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		List<JSONObject> hot = new ArrayList<JSONObject>();
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject jo = doPost(event, "/activity/citylist", null);
		JSONArray hotArray = jo.getJSONArray("hot");
		for (int i = 0; i < hotArray.length(); i++) {
			hot.add(hotArray.getJSONObject(i));
		}
		JSONArray listArray = jo.getJSONArray("list");
		for (int i = 0; i < listArray.length(); i++) {
			list.add(listArray.getJSONObject(i));
		}
		event.addReturnParam(hot);
		event.addReturnParam(list);
		event.setSuccess(true);
	}

}
