package com.garbenor.core.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the HashMap of request values that events carry to the runners.
 */
public class HttpMapValueBuilder {

	private final HashMap<String, String> mValues = new HashMap<String, String>();

	public HttpMapValueBuilder put(String key, String value){
		mValues.put(key, value);
		return this;
	}

	public HttpMapValueBuilder putAll(Map<String, String> values){
		if(values != null){
			mValues.putAll(values);
		}
		return this;
	}

	public HashMap<String, String> build(){
		return mValues;
	}
}
