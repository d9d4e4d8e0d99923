package com.garbenor.bfm.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands request values to a screen through its intent: the launcher adds them, the screen reads
 * them all back and sends them with its requests.
 */
public class HttpValueIntentTransfer {

	private static final String EXTRA_HTTP_VALUES = "http_map_values";

	@SuppressWarnings("unchecked")
	private static HashMap<String, String> getValues(Intent intent) {
		Serializable s = intent == null ? null : intent.getSerializableExtra(EXTRA_HTTP_VALUES);
		if (s instanceof HashMap) {
			return (HashMap<String, String>) s;
		}
		return new HashMap<String, String>();
	}

	/**
	 * The values the activity was started with; empty when it got none.
	 */
	public static Map<String, String> getInputHttpMapValue(Activity activity) {
		return getValues(activity.getIntent());
	}

	public static void addHttpMapValue(Intent intent, String key, String value) {
		HashMap<String, String> values = getValues(intent);
		values.put(key, value);
		intent.putExtra(EXTRA_HTTP_VALUES, values);
	}
}
