package com.garbenor.core.http.impl;

import org.json.JSONObject;

/**
 * The paging part of a list answer: whether more items follow and the offset to ask for next.
 */
public class HttpPageParam {

	private final boolean mHasMore;
	private final int mOffset;

	public HttpPageParam(JSONObject jo){
		mHasMore = jo.optBoolean("hasmore");
		mOffset = jo.optInt("offset");
	}

	public boolean hasMore(){
		return mHasMore;
	}

	public int getOffset(){
		return mOffset;
	}
}
