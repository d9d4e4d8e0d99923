/*
 * Likes a share and hands back the server's status and new like count.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class FC_PraiseMoodRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String shareId = (String) event.getParamAtIndex(0);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("share_id", shareId);
		
		RequestParams params = new RequestParams(map);
		JSONObject jsonObj = doPost(event, "/friend/addlike", params);
		
		event.setSuccess(jsonObj.optBoolean("ok"));
		// optString turns non-string values into text, so a numeric praise_num of 5 comes back as
		// "5", and absent keys give "".
		event.addReturnParam(jsonObj.optString("status"));
		event.addReturnParam(jsonObj.optString("praise_num"));
	}

}
