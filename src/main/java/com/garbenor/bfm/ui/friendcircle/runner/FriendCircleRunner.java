/*
 * Loads one page of the friend-circle feed by offset and size. On the first page it also parses
 * the host header. The results are handed back as host, record list, optional page info and the
 * raw response, in that order.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleHost;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleRecord;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendCircleRunner extends XHttpRunner{
	
	@Override
	public void onEventRun(Event e) throws Exception {
		String offset = (String) e.getParamAtIndex(0);
		String size = (String) e.getParamAtIndex(1);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", offset);
		map.put("size", size);
		RequestParams params = new RequestParams(map);
		
		JSONObject jsonObj = doPost(e, "/friend/circle", params);
		// Success is set to true unconditionally, before any parsing.
		e.setSuccess(true);
		
		FriendCircleHost host = null;
		// Only offset "0" builds a host, so later pages return null in the first slot. offset must
		// not be null.
		if(offset.equals("0")) {
			host = new FriendCircleHost(jsonObj);
		}
		e.addReturnParam(host);
		
		List<FriendCircleRecord> list = null;
		// isNull is true for a missing key or a JSON null, and either case returns a null list
		// rather than an empty one.
		if(!jsonObj.isNull("list")){
			list = new ArrayList<FriendCircleRecord>();
			JSONArray jsonArray = jsonObj.getJSONArray("list");
			for(int i=0; i<jsonArray.length(); i++){
				list.add(new FriendCircleRecord(jsonArray.optJSONObject(i)));
			}
		}
		e.addReturnParam(list);

		// The page param is added only when hasmore is present, so the raw response is the third
		// or fourth return param.
		if(jsonObj.has("hasmore")) {
			e.addReturnParam(new HttpPageParam(jsonObj));
		}
		e.addReturnParam(jsonObj);
	}
	
}
