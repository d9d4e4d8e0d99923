/*
 * Asks /tel/remain for the remaining call minutes and returns the "minute" field as a string; a
 * reply without that field throws before success is set.
 */
package com.garbenor.bfm.ui.my;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class GetRemainCallTimeRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost(event, "/tel/remain", null);
		String remain = jo.getString("minute");
		event.addReturnParam(remain);
		event.setSuccess(true);
	}

}
