/*
 * Fetches two comma-separated word lists from the server and returns them as the first and second
 * return parameters, each split into a string array.
 */
package com.garbenor.bfm.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class GetSensitiveWordsRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost(event, "/index/getsensitive", null);
		event.addReturnParam(jo.getString("xianzhici").split(","));
		event.addReturnParam(jo.getString("mingganci").split(","));
		event.setSuccess(true);
	}
}
