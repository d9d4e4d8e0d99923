/*
 * Downloads the URL in param 0 to the file path in param 1 on the event's runner, reporting
 * percent progress while the body is copied in 8 KB blocks. A non-200 status, a cancellation or a
 * read failure throws and deletes the partial file. Success sets progress to 100 and marks the
 * event successful.
 */
package com.garbenor.core.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;

/**
 * Downloads param 0 (url) to param 1 (local file path); the event's progress is in percent.
 * A failed download leaves no file behind.
 */
public class HttpDownloadRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		String url = (String)event.getParamAtIndex(0);
		File file = new File((String)event.getParamAtIndex(1));
		File parent = file.getParentFile();
		if(parent != null && !parent.exists()){
			parent.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		try{
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if(code != HttpURLConnection.HTTP_OK){
				throw new IOException("HTTP " + code + " from " + url);
			}
			// Content length is -1 when the server sends none; progress then stays unset until the
			// final 100.
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			boolean done = false;
			try{
				byte[] buf = new byte[8192];
				long read = 0;
				int n;
				while((n = is.read(buf)) != -1){
					if(event.isCancel()){
						throw new IOException("download cancelled");
					}
					os.write(buf, 0, n);
					read += n;
					if(total > 0){
						// Multiplies before dividing, in long: 4096 of 16384 bytes gives 25.
						event.setProgress((int)(read * 100 / total));
					}
				}
				done = true;
			}finally{
				is.close();
				os.close();
				if(!done){
					file.delete();
				}
			}
			event.setProgress(100);
			event.setSuccess(true);
		}finally{
			conn.disconnect();
		}
	}
}
