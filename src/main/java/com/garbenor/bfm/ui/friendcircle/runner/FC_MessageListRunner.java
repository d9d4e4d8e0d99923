/*
 * Fetches one page of messages, using the offset and size strings passed as event parameters. The
 * response "list" is turned into FriendCircleMessage objects, and the raw response is passed back
 * as well.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleMessage;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.HttpPageParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FC_MessageListRunner  extends XHttpRunner{
	@Override
	public void onEventRun(Event event) throws Exception {
		String offset = (String) event.getParamAtIndex(0);
		String size = (String) event.getParamAtIndex(1);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("offset", offset);
		map.put("size", size);
		RequestParams params = new RequestParams(map);
		
		JSONObject jsonObj = doPost(event, "/friend/msglist", params);
		// Success is set without looking at any "ok" flag in the response.
		event.setSuccess(true);
		
		List<FriendCircleMessage> list = new ArrayList<FriendCircleMessage>();
		JSONArray albums = jsonObj.optJSONArray("list");
		// A missing or non-array "list" leaves an empty list, not null.
		if (albums != null) {
			for (int i = 0; i < albums.length(); i++) {
				list.add(new FriendCircleMessage(albums.optJSONObject(i)));
			}
		}
		event.addReturnParam(list);

		// The page param is added only when hasmore is present, so the return positions shift: the
		// list is always first, and jsonObj is second without hasmore or third with it.
		if(jsonObj.has("hasmore")) {
			event.addReturnParam(new HttpPageParam(jsonObj));
		}
		event.addReturnParam(jsonObj);
	}
}
