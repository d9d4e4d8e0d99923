package com.garbenor.bfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar along its top. The bar follows the page load when the view's
 * chrome client is a ProgressWebView.WebChromeClient and hides at 100%.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private final ProgressBar mProgressBar;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * getResources().getDisplayMetrics().density);
		mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		mProgressBar.setMax(100);
		addView(mProgressBar);
	}

	public void setProgress(int progress) {
		if (progress >= 100) {
			mProgressBar.setVisibility(View.GONE);
		} else {
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			mProgressBar.setProgress(progress);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// the bar stays at the top of what is shown
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		mProgressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Moves the loading bar of the ProgressWebView it serves.
	 */
	public static class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (view instanceof ProgressWebView) {
				((ProgressWebView) view).setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
