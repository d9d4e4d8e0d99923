package com.garbenor.core.http;

import com.garbenor.core.Event;
import com.loopj.android.http.RequestParams;

/**
 * Registered with XApplication.addManager: called before each request, may add params to it and
 * returns the URL to use (the given one, or a rewritten one).
 */
public interface HttpCommonParamsIntercepter {
	public String onInterceptAddCommonParams(Event event, String url, RequestParams params);
}
