package com.garbenor.core.http.impl;

import com.garbenor.core.http.XHttpRunner;

/**
 * A runner bound to one relative URL.
 */
public abstract class SimpleBaseRunner extends XHttpRunner {

	protected String mUrl;

	public SimpleBaseRunner(String url){
		mUrl = url;
	}
}
