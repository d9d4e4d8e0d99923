package com.garbenor.core.http.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.loopj.android.http.RequestParams;

/**
 * Posts a String id param under the id key ("id" unless set), with the event's HashMap param if
 * it has one, and builds the detail object from the answer. Return params: the detail object,
 * one object of each added item class, then the JSONObject.
 */
public class SimpleGetDetailRunner extends SimpleBaseRunner {

	private final Class<?> mDetailClass;
	private String mIdHttpKey = "id";
	private final List<Class<?>> mItemClasses = new ArrayList<Class<?>>();

	public SimpleGetDetailRunner(String url, Class<?> detailClass){
		super(url);
		mDetailClass = detailClass;
	}

	public SimpleGetDetailRunner setIdHttpKey(String key){
		mIdHttpKey = key;
		return this;
	}

	public SimpleGetDetailRunner addItemClass(Class<?> c){
		mItemClasses.add(c);
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams(event.findParam(HashMap.class));
		String id = event.findParam(String.class);
		if(id != null){
			rp.put(mIdHttpKey, id);
		}
		JSONObject jo = doPost(event, mUrl, rp);
		event.addReturnParam(JsonParseUtils.buildObject(mDetailClass, jo));
		for(Class<?> c : mItemClasses){
			event.addReturnParam(JsonParseUtils.buildObject(c, jo));
		}
		event.addReturnParam(jo);
		event.setSuccess(true);
	}
}
