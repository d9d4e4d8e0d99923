/*
 * Posts the phone and code from event params 0 and 1 to "/start/verifycode". Success is set only
 * when doPost returns without throwing; the response body is ignored.
 */
package com.garbenor.bfm.ui.account;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class VerifyCodeRunner extends XHttpRunner {
	
	@Override
	public void onEventRun(Event evt) throws Exception {
		String phone = (String) evt.getParamAtIndex(0);
		String code = (String) evt.getParamAtIndex(1);
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("verify_code", code);
		doPost(evt, "/start/verifycode",params);
		evt.setSuccess(true);
	}
}
