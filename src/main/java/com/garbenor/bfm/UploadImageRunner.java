/*
 * Uploads one local image as a multipart POST. It takes the file path from the event's first
 * parameter and passes it through BUtils.getCompressedPicturePath and then
 * BUtils.saveImageToUpLoadFolder. It posts the resulting file, with thumbnail options, to the
 * inherited mUrl, then copies the response's "url" and "thumburl" strings into the event's return
 * parameters.
 */
package com.garbenor.bfm;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleBaseRunner;

import java.io.File;

import org.json.JSONObject;

public class UploadImageRunner extends SimpleBaseRunner{

	public UploadImageRunner(String url) {
		super(url);
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		// The cast throws ClassCastException if the first parameter is not a String.
		String filePath = (String) event.getParamAtIndex(0);
 	   
 	   String compressedPicPath = BUtils.getCompressedPicturePath(filePath);
 	   String newFilePath = BUtils.saveImageToUpLoadFolder(compressedPicPath);
 	   
 	   RequestParams params = new RequestParams();
 	   JSONObject thumbparam = new JSONObject();
 	   thumbparam.put("maxWidth", 240);
 	   thumbparam.put("maxHeight", 0);
		 thumbparam.put("scale", true);
		 thumbparam.put("inflate", true);
 	   params.put("name", "pic");
 	   // RequestParams.put with a File throws FileNotFoundException if the saved copy is missing,
 	   // and the exception propagates out of onEventRun.
 	   params.put("pic", new File(newFilePath));
 	   params.put("thumbparam", thumbparam.toString());
 	   params.put("makethumb", "1");//需要缩略图
 	   JSONObject jo = doPost(event, mUrl, params);
 	  // Each field is added only if present, so when "url" is absent, "thumburl" becomes the first
 	  // return parameter.
 	  if(jo.has("url")){
     		   event.addReturnParam(jo.getString("url"));
     	   } 
 	  if(jo.has("thumburl")){
	     event.addReturnParam(jo.getString("thumburl"));
		  }
 	  // Success is set whenever doPost returns without throwing, even if neither key was present.
 	  event.setSuccess(true);
	}
}
