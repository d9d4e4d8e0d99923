/*
 * Sends a code-request event as a POST to /start/getcode, with param 0 as type, param 1 as phone,
 * and param 2 as user when it is non-null.
 */
package com.garbenor.bfm.ui.account;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class GetCodeRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String flag = (String) event.getParamAtIndex(0);
		String phone = (String) event.getParamAtIndex(1);
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("type", flag);
		if(event.getParamAtIndex(2) != null){
			String user = (String) event.getParamAtIndex(2);
			params.add("user", user);
		}
		doPost(event, "/start/getcode", params);
		event.setSuccess(true);
	}

}
