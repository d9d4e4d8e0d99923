/*
 * Shows a hint layer over an activity's content, such as a no-result message, and hides it again.
 * The view is inflated and added once, on the first showView; later calls only make it visible
 * again and keep the text from that first call.
 */
package com.garbenor.bfm.ui.friendcircle.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;

public class WindowHintView {
	private Activity context;
	private TextView mTextViewNoResult;
	private View mViewNoResult;

	public WindowHintView(Activity context) {
		super();
		this.context = context;
	}

	public void showView(int text) {
		showView(context.getString(text));
	}

	public void showView(String hint) {
		if (mViewNoResult == null) {
			mViewNoResult = LayoutInflater.from(context).inflate(
					R.layout.view_no_search_result, null);
			mTextViewNoResult = (TextView) mViewNoResult.findViewById(R.id.tv);
			// MATCH_PARENT in both directions lets the layer cover the whole content area, with
			// its gravity set to center.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			mTextViewNoResult.setText(hint);
			context.addContentView(mViewNoResult, lp);
		} else {
			mViewNoResult.setVisibility(View.VISIBLE);
		}
	}

	public void hideView() {
		if (mViewNoResult != null) {
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	public boolean isShow() {
		return (mViewNoResult != null && mViewNoResult.getVisibility() == View.VISIBLE ? true
				: false);
	}
}
