/*
 * Sends a report to the inform endpoint with a cause, a type and the reported item's id, read in
 * that order from the event's first three parameters.
 */
package com.garbenor.bfm.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

/**
 * 举报
 */
public class ReportRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String cause = (String) event.getParamAtIndex(0);
		String type = (String) event.getParamAtIndex(1);
		String inform_id = (String) event.getParamAtIndex(2);
		RequestParams params = new RequestParams();
		params.add("cause", cause);
		params.add("type", type);
		params.add("inform_id", inform_id);
		doPost(event, "/video/inform", params);
		event.setSuccess(true);
	}
	
}
