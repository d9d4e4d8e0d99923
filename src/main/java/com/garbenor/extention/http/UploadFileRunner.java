/*
 * Uploads one file by HTTP POST and hands back the URLs the server returns. onEventRun reads a
 * type code and a file path from the event's first two params. It builds multipart params for a
 * picture with thumbnail settings or for a voice clip, and posts them through the inherited
 * doPost. It then adds "url" and "thumburl" to the return params when the response has them.
 */
package com.garbenor.extention.http;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleBaseRunner;

import java.io.File;

import org.json.JSONObject;

public class UploadFileRunner extends SimpleBaseRunner{

	public UploadFileRunner(String url) {
		super(url);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		String type = (String) event.getParamAtIndex(0);
		String filePath = (String) event.getParamAtIndex(1);
		RequestParams rp = new RequestParams();
		// "1" and "2" upload a picture with a thumbnail of different width, "3" uploads voice
		if("1".equals(type) || "2".equals(type)){
            // The thumbnail settings travel as one JSON string in the "thumbparam" field, and only
            // maxWidth differs between types "1" and "2".
            JSONObject thumbparam = new JSONObject();
            if ("1".equals(type)) {
                thumbparam.put("maxWidth", 150);
                thumbparam.put("maxHeight", 0);
            }else if ("2".equals(type)) {
                thumbparam.put("maxWidth", 240);
                thumbparam.put("maxHeight", 0);
            }
            thumbparam.put("scale", true);
            thumbparam.put("inflate", true);

            rp.put("name", "pic");
            rp.put("pic", new File(filePath));
            rp.put("thumbparam", thumbparam.toString());
            rp.put("makethumb", "1");
		}else if("3".equals(type)){
            rp.put("name", "voice");
            rp.put("voice", new File(filePath));
            rp.put("makethumb", "0");
		}
		// Any type other than "1", "2" or "3" leaves rp empty, so the post is sent with no file
		// field.
		JSONObject jo = doPost(event, mUrl, rp);
        // Return params are added url first, so a caller reading by index finds thumburl at index
        // 1 only when url was also present.
        if(jo.has("url"))
            event.addReturnParam(jo.getString("url"));
        if(jo.has("thumburl"))
            event.addReturnParam(jo.getString("thumburl"));
		event.setSuccess(true);
	}

}
