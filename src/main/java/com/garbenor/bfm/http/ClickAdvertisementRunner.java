/*
 * Reports an ad click by id and returns three values in order: the first-click flag, the money
 * flag, and a map of the ad's money, name, picture and description.
 */
package com.garbenor.bfm.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class ClickAdvertisementRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams params = new RequestParams();
		params.add("id", event.findParam(String.class));
		JSONObject jo = doPost(event, "/user/clickad", params);
		
		event.addReturnParam(jo.getBoolean("is_first"));
		// A missing or JSON-null is_money still adds false, so the map stays at the third return
		// position.
		if (!jo.isNull("is_money")) {
			event.addReturnParam(jo.getBoolean("is_money"));
		}else{
			event.addReturnParam(false);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("money", jo.getString("money"));
		map.put("ad_name", jo.getString("ad_name"));
		map.put("ad_pic", jo.getString("ad_pic"));
		map.put("ad_desc", jo.getString("ad_desc"));
		event.addReturnParam(map);
		event.setSuccess(true);
	}

}
