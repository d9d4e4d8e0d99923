/*
 * Requests a call to the phone number in parameter 0 through /tel/call; the reply body is ignored,
 * so success means only that doPost returned without throwing.
 */
package com.garbenor.bfm.ui.my;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class MakeCallRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String phone = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		doPost(event, "/tel/call", params);
		event.setSuccess(true);
	}

}
