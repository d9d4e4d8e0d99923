/*
 * Handles the like event. Parameter 0 is the goods id and parameter 1 chooses the endpoint. The
 * event is marked successful only when the JSON reply's "ok" is true; otherwise it is left as it
 * was.
 */
package com.garbenor.bfm.ui.mall.gift;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class GoodsLikeRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		String type = (String) event.getParamAtIndex(1);
		RequestParams params = new RequestParams();
		params.put("id", id);
		String url = null;
		// Any type other than "like", including an unexpected value, goes to the dislike endpoint.
		if(type.equals("like")){
			url = "/goods/like";
		}else{
			url = "/goods/dislike";
		}
		JSONObject jResult = doPost(event, url, params);
		if(jResult.getBoolean("ok"))
			event.setSuccess(true);
	}

}
