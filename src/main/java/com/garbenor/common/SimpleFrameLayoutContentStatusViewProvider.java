/*
 * The base provider is given the container's context and the no-result and fail layouts, and this
 * subclass decides where each status view goes. addStatusView inflates a layout against the
 * container and adds it at full size; showStatusView raises it above its siblings after the base
 * shows it.
 */
package com.garbenor.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.bfm.R;
import com.garbenor.core.SimpleActivityContentStatusViewProvider;

/**
 * Shows the no-result and fail views as children of a FrameLayout, over its content.
 */
public class SimpleFrameLayoutContentStatusViewProvider extends SimpleActivityContentStatusViewProvider {

	private final FrameLayout mContainer;

	public SimpleFrameLayoutContentStatusViewProvider(FrameLayout container) {
		super(container.getContext(), R.layout.xcommon_no_result, R.layout.xcommon_fail);
		mContainer = container;
	}

	@Override
	protected View addStatusView(int layoutId) {
		// Inflating against the container with attach set to false gives the view FrameLayout
		// params; addView then makes it fill both axes.
		View v = LayoutInflater.from(mContainer.getContext()).inflate(layoutId, mContainer, false);
		mContainer.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	protected void showStatusView(View v) {
		super.showStatusView(v);
		v.bringToFront();
	}
}
