package com.garbenor.core;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Lets the app customise widgets the framework creates. One global instance.
 */
public class XUIProvider {

	private static XUIProvider sProvider = new XUIProvider();

	public static void setXUIProvider(XUIProvider p) {
		sProvider = p == null ? new XUIProvider() : p;
	}

	public static XUIProvider getXUIProvider() {
		return sProvider;
	}

	/**
	 * The loading layout of pull-to-refresh headers and footers; null means the library's own.
	 */
	public LoadingLayout createCustomLoadingLayout(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		return null;
	}
}
