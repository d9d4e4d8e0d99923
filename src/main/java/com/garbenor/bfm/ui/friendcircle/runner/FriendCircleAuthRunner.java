/*
 * Loads one page of users of a given type from the user-list endpoint. It returns the page info
 * first and the parsed users second.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.ui.friendcircle.model.RefuseMyFCUser;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.HttpPageParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendCircleAuthRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String) event.getParamAtIndex(0);
		String offset = (String) event.getParamAtIndex(1);

		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("offset", offset);

		JSONObject jsonObj = doPost(event, "/index.php?a=_user_getuserlist", params);
		event.setSuccess(jsonObj.optBoolean("ok"));
		
		// The page param is always added and comes before the list, so callers read page info at
		// index 0 and users at index 1.
		event.addReturnParam(new HttpPageParam(jsonObj));

		List<RefuseMyFCUser> users = new ArrayList<RefuseMyFCUser>();
		// getJSONArray throws when "list" is absent or not an array, which ends the run after
		// success and page info were already set.
		JSONArray jsonArr = jsonObj.getJSONArray("list");
		if(jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); i++) {
				// Each element must be a JSON object; getJSONObject throws otherwise.
				users.add(new RefuseMyFCUser(jsonArr.getJSONObject(i)));
			}
		}
		event.addReturnParam(users);
	}

}
