package com.garbenor.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;

/**
 * Puts the "no result" and "failed" views into the activity's content frame, below the title
 * bar.
 */
public class SimpleActivityContentStatusViewProvider implements ContentStatusViewProvider {

	protected Context mContext;
	protected Activity mActivity;

	protected View mViewNoResult;
	protected View mViewFail;
	protected String mNoResultText;

	private final int mNoResultLayoutId;
	private final int mFailLayoutId;

	public SimpleActivityContentStatusViewProvider(Activity activity) {
		this(activity, R.layout.xbase_no_result, R.layout.xbase_fail);
		mActivity = activity;
	}

	/** For a subclass that puts its own layouts somewhere else (see addStatusView). */
	protected SimpleActivityContentStatusViewProvider(Context context, int noResultLayoutId, int failLayoutId) {
		mContext = context;
		mNoResultLayoutId = noResultLayoutId;
		mFailLayoutId = failLayoutId;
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
			mViewNoResult = addStatusView(mNoResultLayoutId);
			if (mNoResultText != null && mViewNoResult instanceof TextView) {
				((TextView) mViewNoResult).setText(mNoResultText);
			}
		} else {
			showStatusView(mViewNoResult);
		}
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
			mViewFail = addStatusView(mFailLayoutId);
		} else {
			showStatusView(mViewFail);
		}
	}

	@Override
	public void hideFailView() {
		if (mViewFail != null) {
			mViewFail.setVisibility(View.GONE);
		}
	}

	/** Inflates a status view and adds it to the activity's content, below the title bar. */
	protected View addStatusView(int layoutId) {
		View v = LayoutInflater.from(mContext).inflate(layoutId, null);
		addContentView(v, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		calculateTopMargin(v);
		return v;
	}

	/** Shows again a status view added before. */
	protected void showStatusView(View v) {
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * The offset of a status view from the top of the content: the title bar's height.
	 */
	public int getTopMargin(View statusView) {
		if (mActivity instanceof BaseActivity) {
			View title = ((BaseActivity) mActivity).getViewTitle();
			if (title != null && title.getVisibility() == View.VISIBLE) {
				ViewGroup.LayoutParams lp = title.getLayoutParams();
				return lp != null && lp.height > 0 ? lp.height : title.getHeight();
			}
		}
		return 0;
	}

	protected int calculateTopMargin(View statusView) {
		int margin = getTopMargin(statusView);
		ViewGroup.LayoutParams lp = statusView.getLayoutParams();
		if (lp instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) lp).topMargin = margin;
			statusView.setLayoutParams(lp);
		}
		return margin;
	}

	protected void addContentView(View v, ViewGroup.LayoutParams lp) {
		mActivity.addContentView(v, lp);
	}
}
