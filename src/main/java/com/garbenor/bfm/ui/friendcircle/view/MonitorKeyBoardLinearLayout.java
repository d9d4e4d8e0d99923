package com.garbenor.bfm.ui.friendcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root layout that tells when the soft keyboard comes up or goes away, judged by how its own
 * height changes when the window resizes for the keyboard.
 */
public class MonitorKeyBoardLinearLayout extends LinearLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	// smaller height changes (a bar shown or hidden) are not the keyboard
	private static final int MIN_KEYBOARD_DP = 100;

	private OnKeyboardStateChangedListener mListener;

	public MonitorKeyBoardLinearLayout(Context context) {
		super(context);
	}

	public MonitorKeyBoardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener == null || oldh == 0 || w != oldw) {
			return;
		}
		int min = (int) (MIN_KEYBOARD_DP * getResources().getDisplayMetrics().density);
		if (oldh - h > min) {
			mListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
		} else if (h - oldh > min) {
			mListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
		}
	}

	public interface OnKeyboardStateChangedListener {
		public void onKeyboardStateChanged(int state);
	}
}
