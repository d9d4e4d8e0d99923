/*
 * Posts the first String parameter of the event as the id to the activity click endpoint; the
 * response is ignored and the event is marked successful.
 */
package com.garbenor.bfm.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class ClickMatchRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.add("id", event.findParam(String.class));
		doPost(event, "/activity/click", params);
		event.setSuccess(true);
	}

}
