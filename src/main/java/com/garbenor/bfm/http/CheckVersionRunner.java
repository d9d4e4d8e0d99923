/*
 * Posts an empty request to the update endpoint and hands the parsed response back to the caller
 * as an UpdateInfo return parameter.
 */
package com.garbenor.bfm.http;

import com.garbenor.bfm.update.UpdateInfo;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

/**
 * 检测版本更新
 *
 */
public class CheckVersionRunner extends XHttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doPost(event, "/index/updata", null);
		event.addReturnParam(new UpdateInfo(jo));
		event.setSuccess(true);
	}
}
