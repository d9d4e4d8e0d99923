/*
 * Makes pull-to-refresh views built through this provider use BFMLoadingLayout, passing the
 * context, mode, direction and attributes through unchanged.
 */
package com.garbenor.bfm;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.garbenor.core.XUIProvider;

public class BFMUIProvider extends XUIProvider{
	
	@Override
	public LoadingLayout createCustomLoadingLayout(Context context,
			PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		return new BFMLoadingLayout(context, mode, scrollDirection, attrs);
	}
}
