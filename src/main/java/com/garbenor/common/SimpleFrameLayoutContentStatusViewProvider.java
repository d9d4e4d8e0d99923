package com.garbenor.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.ContentStatusViewProvider;

/**
 * Shows the no-result and fail views as children of a FrameLayout, over its content.
 */
public class SimpleFrameLayoutContentStatusViewProvider implements ContentStatusViewProvider {

	private final FrameLayout mContainer;
	private View mViewNoResult;
	private View mViewFail;
	private String mNoResultText;

	public SimpleFrameLayoutContentStatusViewProvider(FrameLayout container) {
		mContainer = container;
	}

	@Override
	public void setNoResultText(String text) {
		mNoResultText = text;
		if (mViewNoResult instanceof TextView) {
			((TextView) mViewNoResult).setText(text);
		}
	}

	@Override
	public void showNoResultView() {
		hideFailView();
		if (mViewNoResult == null) {
			mViewNoResult = addStatusView(R.layout.xcommon_no_result);
			if (mNoResultText != null && mViewNoResult instanceof TextView) {
				((TextView) mViewNoResult).setText(mNoResultText);
			}
		}
		mViewNoResult.setVisibility(View.VISIBLE);
		mViewNoResult.bringToFront();
	}

	@Override
	public void hideNoResultView() {
		if (mViewNoResult != null) {
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isNoResultViewVisible() {
		return mViewNoResult != null && mViewNoResult.getVisibility() == View.VISIBLE;
	}

	@Override
	public void showFailView() {
		hideNoResultView();
		if (mViewFail == null) {
			mViewFail = addStatusView(R.layout.xcommon_fail);
		}
		mViewFail.setVisibility(View.VISIBLE);
		mViewFail.bringToFront();
	}

	@Override
	public void hideFailView() {
		if (mViewFail != null) {
			mViewFail.setVisibility(View.GONE);
		}
	}

	private View addStatusView(int layoutId) {
		View v = LayoutInflater.from(mContainer.getContext()).inflate(layoutId, mContainer, false);
		mContainer.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}
}
