/*
 * Posts the event's activity id to /activity/getred and adds the response's is_get boolean, then
 * its money string, as return params for MatchDetailActivity.
 */
package com.garbenor.bfm.ui.competition;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class ReceiveMatchRedPacketRunner extends XHttpRunner{
	
    @Override
    public void onEventRun(Event event)
    throws Exception
  {
    RequestParams params = new RequestParams();
    params.put("id", event.findParam(String.class));
    
    JSONObject json = doPost(event, "/activity/getred", params);
    // getBoolean and getString throw if a key is missing, so onEventRun exits before setSuccess is
    // called.
    boolean is_get = json.getBoolean("is_get");
    String money = json.getString("money");
    
    event.addReturnParam(is_get);
    event.addReturnParam(money);
    event.setSuccess(true);
  }

}
