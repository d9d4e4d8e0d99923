/*
 * Both constructors pass straight to the library; only the loading layouts differ.
 */
package com.garbenor.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.core.XUIProvider;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * PullToRefreshListView whose header and footer come from XUIProvider when it makes one.
 */
public class XPullToRefreshListView extends PullToRefreshListView {

	public XPullToRefreshListView(Context context) {
		super(context);
	}

	public XPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		LoadingLayout layout = XUIProvider.getXUIProvider().createCustomLoadingLayout(context, mode,
				getPullToRefreshScrollDirection(), attrs);
		// When the provider returns null, the library's default layout is used with its own
		// visibility; a custom layout starts INVISIBLE.
		if (layout == null) {
			return super.createLoadingLayout(context, mode, attrs);
		}
		layout.setVisibility(View.INVISIBLE);
		return layout;
	}
}
