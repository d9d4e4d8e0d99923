package com.garbenor.core.http.impl;

import java.util.HashMap;

import org.json.JSONObject;

import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.utils.JsonParseUtils;
import com.loopj.android.http.RequestParams;

/**
 * Posts the event's HashMap param, with "offset" and "size" from an XHttpPagination param, and
 * returns the list parsed from the answer's array ("list" unless set), an HttpPageParam when the
 * answer has "hasmore", then the JSONObject.
 */
public class SimpleGetListRunner<T> extends SimpleBaseRunner {

	private final Class<?> mItemClass;
	private String mJsonListKey = "list";

	public SimpleGetListRunner(String url, Class<?> itemClass){
		super(url);
		mItemClass = itemClass;
	}

	public SimpleGetListRunner<T> jsonListKey(String key){
		mJsonListKey = key;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRun(Event event) throws Exception {
		RequestParams rp = new RequestParams(event.findParam(HashMap.class));
		XHttpPagination p = event.findParam(XHttpPagination.class);
		if(p != null){
			rp.put("offset", String.valueOf(p.getOffset()));
			rp.put("size", String.valueOf(p.getSize()));
		}
		request(rp, event);
	}

	protected void request(RequestParams rp, Event event) throws Exception {
		JSONObject jo = doPost(event, mUrl, rp);
		if(onHandleReturnParam(event, jo)){
			event.setSuccess(true);
		}
	}

	protected boolean onHandleReturnParam(Event event, JSONObject jo) throws Exception {
		event.addReturnParam(JsonParseUtils.parseArrays(jo, mJsonListKey, mItemClass));
		if(jo.has("hasmore")){
			event.addReturnParam(new HttpPageParam(jo));
		}
		event.addReturnParam(jo);
		return true;
	}
}
