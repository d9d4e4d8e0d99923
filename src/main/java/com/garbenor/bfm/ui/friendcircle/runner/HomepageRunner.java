/*
 * Loads one page of a user's homepage by user id, offset and size, and reports success from the
 * "ok" flag. It returns the raw response, then the host on the first page, the HomepageRecord
 * list, and page info when hasmore exists.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.ui.friendcircle.model.HomepageHost;
import com.garbenor.bfm.ui.friendcircle.model.HomepageRecord;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomepageRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String user_id = (String) event.getParamAtIndex(0);
		String offset = (String) event.getParamAtIndex(1);
		String size = (String) event.getParamAtIndex(2);

		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("offset", offset);
		params.put("size", size);

		JSONObject jsonObj = doPost(event, "/friend/home", params);
		event.setSuccess(jsonObj.optBoolean("ok"));
		// Unlike the feed runner, the raw response comes first here, so the host is at index 1 and
		// the list at index 2.
		event.addReturnParam(jsonObj);

		HomepageHost host = null;
		// Only offset "0" parses the homepage host; later pages return null, and a null offset
		// throws.
		if(offset.equals("0")) {
			host = new HomepageHost(jsonObj);
		}
		event.addReturnParam(host);
		
		List<HomepageRecord> list = null;
		// A missing or null "list" returns a null list, not an empty one.
		if(!jsonObj.isNull("list")){
			list = new ArrayList<HomepageRecord>();
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			for(int i=0; i<jsonArray.length(); i++){
				list.add(new HomepageRecord(jsonArray.optJSONObject(i)));
			}
		}
		event.addReturnParam(list);
		
		if(jsonObj.has("hasmore")) {
			event.addReturnParam(new HttpPageParam(jsonObj));
		}
	}

}
