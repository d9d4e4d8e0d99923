package com.garbenor.core.http;

/**
 * The page to load next, pushed as an event param on load-more: the list runners send it as
 * "offset" and "size".
 */
public class XHttpPagination {

	private final int mOffset;
	private final int mSize;

	public XHttpPagination(int offset, int size){
		mOffset = offset;
		mSize = size;
	}

	public int getOffset(){
		return mOffset;
	}

	public int getSize(){
		return mSize;
	}
}
