/*
 * Uploads one file for a video message by HTTP POST. Event parameter 0 picks the kind ("video" or
 * "thumbnail") and parameter 1 gives the local path. A thumbnail goes up as a picture, with a
 * request for a server-made thumbnail 240 wide. The reply's "url", when present, becomes the
 * event's return value.
 */
package com.garbenor.bfm.im.message.video;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.http.BFMXHttpRunner;
import com.garbenor.core.Event;

import java.io.File;

import org.json.JSONObject;

public class UploadVideoMessageRunner extends BFMXHttpRunner{

	protected final String mUrl;
	
	public UploadVideoMessageRunner(String url){
		mUrl = url;
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String)event.getParamAtIndex(0);
		String path = (String)event.getParamAtIndex(1);
		RequestParams params = new RequestParams();
		if("video".equals(type)){
			params.put("name", "video");
			File f = new File(path);
			// A missing file returns without marking the event successful.
			if(!f.exists()){
				return;
			}
			params.put("video", f);
		}else if("thumbnail".equals(type)){
			JSONObject thumbparam = new JSONObject();
			thumbparam.put("maxWidth", 240);
			thumbparam.put("maxHeight", 0);
			thumbparam.put("scale", true);
			thumbparam.put("inflate", true);	
			params.put("name", "pic");
			params.put("thumbparam", thumbparam.toString());
			params.put("makethumb", "1");
			File f = new File(path);
			if(!f.exists()){
				return;
			}
			params.put("pic", new File(path));
		}
		JSONObject jo = doPost(event, mUrl, params);
		if(jo.has("url")){
			event.addReturnParam(jo.getString("url"));
		}
		// Success is set once the post returns, even when the reply has no "url" and no return
		// value was added.
		event.setSuccess(true);
	}
}
