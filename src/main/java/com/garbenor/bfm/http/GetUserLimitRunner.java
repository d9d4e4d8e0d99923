/*
 * Returns the raw JSON response of the user limit endpoint as the event's single return parameter.
 */
package com.garbenor.bfm.http;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class GetUserLimitRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		event.addReturnParam(doPost(event, "/user/limit", null));
		event.setSuccess(true);
	}

}
