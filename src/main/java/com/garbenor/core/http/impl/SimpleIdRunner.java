package com.garbenor.core.http.impl;

/**
 * Posts an id: a String param as "id", or the event's HashMap param.
 */
public class SimpleIdRunner extends SimpleRunner {

	public SimpleIdRunner(String url){
		super(url);
	}
}
