/*
 * Posts a third-party token to "/start/thirdparty" and returns the response's "reg" status as
 * return param 0. Only when the status is "0" does it also add a UserDetail built from "userdata"
 * (param 1) and that object's "pwd" (param 2).
 */
package com.garbenor.bfm.ui.account;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class ThirdLoginRunner extends XHttpRunner{
	@Override
	public void onEventRun(Event evt) throws Exception {
		String token = (String) evt.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		params.add("token", token);
		JSONObject jo =doPost(evt, "/start/thirdparty", params);
		String status = jo.getString("reg");
		evt.addReturnParam(status);
		if("0".equals(status)){
			evt.addReturnParam(JsonParseUtils.buildObject(UserDetail.class, jo.getJSONObject("userdata")));
			evt.addReturnParam(jo.getJSONObject("userdata").getString("pwd"));
		}
		evt.setSuccess(true);
	}
}
