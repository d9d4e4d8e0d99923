/*
 * Asks the server to delete one notice message, identified by the first event parameter.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class FC_ClearMessageRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String share_notice_id = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.put("share_notice_id", share_notice_id);	
		
		JSONObject jsonObj = doPost(event, "/friend/msgdelete", params);
		
		// Success follows the server's "ok" flag, which counts as false when it is absent.
		event.setSuccess(jsonObj.optBoolean("ok"));
	}

}
