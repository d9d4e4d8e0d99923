/*
 * Posts a phone list string to /tel/check and turns the returned "list" array into PhoneCheckData
 * objects. They are returned without repeats, in first-seen order.
 */
package com.garbenor.bfm.ui.my;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneCheckRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String phones = (String) event.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("phones", phones);
		JSONObject jObject = doPost(event, "/tel/check", params);
		
		JSONArray jArray = jObject.getJSONArray("list");
		List<PhoneCheckData> list = new ArrayList<PhoneCheckData>();
		for(int i=0;i<jArray.length();i++){
			JSONObject ji = jArray.getJSONObject(i);
			list.add(new PhoneCheckData(ji.getString("phone"), ji.getBoolean("is_reg"), ji.getString("uid")));
		}
		// The LinkedHashSet uses PhoneCheckData equality to drop repeated entries while keeping
		// their order. An entry missing a key throws from getString or getBoolean, so the run ends
		// before success is set.
		event.addReturnParam(new ArrayList<PhoneCheckData>(new LinkedHashSet<PhoneCheckData>(list)));
		
		event.setSuccess(true);
	}

}
