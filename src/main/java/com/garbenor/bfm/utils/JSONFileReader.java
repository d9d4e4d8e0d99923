package com.garbenor.bfm.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON file from the assets: a list of flat objects becomes a list of key/value maps.
 */
public class JSONFileReader {

	/**
	 * The whole asset as UTF-8 text, or null when it can't be read.
	 */
	public static String getJson(Context context, String assetName) {
		InputStream is = null;
		try {
			is = context.getAssets().open(assetName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * One map per object of the top-level array, in file order; empty when the text is no array.
	 */
	public static List<Map<String, String>> getData(String json) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		if (json == null) {
			return data;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				Map<String, String> map = new LinkedHashMap<String, String>();
				Iterator<String> keys = jo.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, jo.optString(key));
				}
				data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
