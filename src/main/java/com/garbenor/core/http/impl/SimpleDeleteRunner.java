/*
 * Deletes an item on the server by posting the String id from param 0 under a configurable key,
 * and returns the answer's data object.
 */
package com.garbenor.core.http.impl;

import org.json.JSONObject;

import com.garbenor.core.Event;
import com.loopj.android.http.RequestParams;

/**
 * Posts the id in param 0 under the delete id key ("id" unless set).
 */
public class SimpleDeleteRunner extends SimpleBaseRunner {

	private String mDeleteIdHttpKey = "id";

	public SimpleDeleteRunner(String url){
		super(url);
	}

	/**
	 * Chainable; each run reads the key anew, so set it before events are handled.
	 */
	public SimpleDeleteRunner setDeleteIdHttpKey(String key){
		mDeleteIdHttpKey = key;
		return this;
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams();
		rp.put(mDeleteIdHttpKey, (String)event.getParamAtIndex(0));
		JSONObject jo = doPost(event, mUrl, rp);
		event.addReturnParam(jo);
		event.setSuccess(true);
	}
}
