package com.garbenor.core.http.impl;

import java.util.HashMap;

import org.json.JSONObject;

import com.garbenor.core.Event;
import com.loopj.android.http.RequestParams;

/**
 * Posts the event's HashMap param (or a String param as "id") and returns the answer's
 * JSONObject.
 */
public class SimpleRunner extends SimpleBaseRunner {

	public SimpleRunner(String url){
		super(url);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams(event.findParam(HashMap.class));
		String id = event.findParam(String.class);
		if(id != null){
			rp.put("id", id);
		}
		JSONObject jo = doPost(event, mUrl, rp);
		event.addReturnParam(jo);
		event.setSuccess(true);
	}
}
