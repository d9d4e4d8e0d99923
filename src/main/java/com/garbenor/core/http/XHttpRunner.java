/*
 * Posts request params to a server and unwraps the JSON answer for the subclass runners. Each
 * registered HttpCommonParamsIntercepter may add params and rewrite the URL in turn. The body is
 * then sent as a URL-encoded form, or as multipart when the params hold files, with the event's
 * progress tracking the file bytes. A non-200 status throws IOException, a "ret" other than 0
 * throws XHttpException, and otherwise the "data" object, or an empty one, comes back.
 */
package com.garbenor.core.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * Base of the HTTP runners. doPost sends the params to the server and returns the answer's
 * "data" object; an answer with a "ret" other than 0 throws XHttpException.
 */
public abstract class XHttpRunner implements EventManager.OnEventRunner {

	/**
	 * Separates the parts of a multipart body; the same value goes in the Content-Type header and
	 * in every part line.
	 */
	private static final String BOUNDARY = "----XHttpRunnerBoundary7MA4YWxkTrZu0gW";

	protected JSONObject doPost(Event event, String url, RequestParams params) throws Exception {
		if(params == null){
			params = new RequestParams();
		}
		String finalUrl = url;
		// Interceptors run in the order getManagers gives them, each receiving the URL the
		// previous one returned.
		for(HttpCommonParamsIntercepter i : XApplication.getManagers(HttpCommonParamsIntercepter.class)){
			finalUrl = i.onInterceptAddCommonParams(event, finalUrl, params);
		}
		// bfm.server.url, when set, takes the place of the prefix put before the relative url
		String server = System.getProperty("bfm.server.url");
		// Skipped when the url does not start with / or when an interceptor changed its path part.
		if(server != null && url.startsWith("/") && finalUrl.endsWith(url)){
			finalUrl = server + url;
		}

		HttpURLConnection conn = (HttpURLConnection)new URL(finalUrl).openConnection();
		try{
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			Map<String, File> files = params.getFileParams();
			if(files.isEmpty()){
				byte[] body = params.toString().getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The form body's length is known up front, so it is declared and streamed without
				// buffering.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}else{
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				// The multipart size is not computed in advance, so the body goes out in 8 KB
				// chunks.
				conn.setChunkedStreamingMode(8192);
				OutputStream os = conn.getOutputStream();
				writeMultipart(event, os, params, files);
				os.close();
			}

			int code = conn.getResponseCode();
			if(code != HttpURLConnection.HTTP_OK){
				throw new IOException("HTTP " + code + " from " + finalUrl);
			}
			JSONObject jo = new JSONObject(readAll(conn.getInputStream()));
			// getInt throws JSONException when the answer has no numeric ret.
			int ret = jo.getInt("ret");
			if(ret != 0){
				throw new XHttpException(ret, jo.optString("msg"));
			}
			JSONObject data = jo.optJSONObject("data");
			return data == null ? new JSONObject() : data;
		}finally{
			conn.disconnect();
		}
	}

	/** The form fields, then the files; the event's progress follows the bytes of the files sent. */
	private void writeMultipart(Event event, OutputStream os, RequestParams params, Map<String, File> files) throws IOException {
		for(BasicNameValuePair pair : params.getParamsList()){
			os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			os.write(pair.getValue().getBytes("UTF-8"));
			os.write("\r\n".getBytes("UTF-8"));
		}
		// Progress counts file bytes only: files of 3000 and 1000 bytes give 75 after the first.
		long total = 0;
		for(File f : files.values()){
			total += f.length();
		}
		long sent = 0;
		byte[] buf = new byte[8192];
		for(Map.Entry<String, File> e : files.entrySet()){
			os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream is = new FileInputStream(e.getValue());
			try{
				int n;
				while((n = is.read(buf)) != -1){
					os.write(buf, 0, n);
					sent += n;
					if(total > 0){
						event.setProgress((int)(sent * 100 / total));
					}
				}
			}finally{
				is.close();
			}
			os.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter ends the body after the last part.
		os.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	/**
	 * Reads the whole response as UTF-8 and closes the stream even when reading fails.
	 */
	private static String readAll(InputStream is) throws IOException {
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = is.read(buf)) != -1){
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		}finally{
			is.close();
		}
	}
}
