/*
 * Drives a KeyboardView from the attached activity's layout with a numeric keyboard loaded from
 * XML, keeping the typed digits in a buffer. Key events from the view's action listener append or
 * remove characters and report the whole buffer to an optional text listener; holding delete
 * clears it. showKeyboardView and hideKeyboardView switch the view between visible and gone,
 * notify a visibility listener and track the showing flag. The activity's content view must
 * already contain the keyboard view when the constructor runs.
 */
package com.garbenor.extention.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.bfm.R;

public class NumberKeyboard {
	protected KeyboardView mKeyboardView;
	/**
	 * Current input; replaced by notifyNumberTextChanged and edited through addNumber, minusNumber
	 * and clearNumber.
	 */
	private StringBuffer mNumbersText = new StringBuffer();
	protected Activity mAttachActivity;
	protected boolean mIsShowing;
	private OnInputTextChangedListener mOnInputTextChangedListener;
	private OnKeyboardViewVisibilityChangedListener mOnKeyboardViewVisibilityChangedListener;
	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
		// holding the delete key clears the whole input
		private Runnable mLongClickTimerRunnable = new Runnable() {
			@Override
			public void run() {
				clearNumber();
			}
		};

		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
			mKeyboardView.removeCallbacks(mLongClickTimerRunnable);
		}

		@Override
		public void onPress(int primaryCode) {
			// Pressing delete schedules a clear after 500 ms and onRelease cancels it, so only a
			// hold longer than that clears the input, while a short tap removes one character
			// through onKey.
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				mKeyboardView.postDelayed(mLongClickTimerRunnable, 500L);
			}
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				minusNumber();
				return;
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				return;
			} else {
				// Key codes are treated as character codes, so a key with code 49 appends "1".
				String k = Character.toString((char) primaryCode);
				addNumber(k);
			}
		}
	};

	public NumberKeyboard(Activity activity) {
		mAttachActivity = activity;
		final Keyboard numKeyboard = new Keyboard(activity, R.xml.keyboard_num);
		mKeyboardView = ((KeyboardView) activity
				.findViewById(R.id.keyboardView));
		mKeyboardView.setEnabled(true);
		mKeyboardView.setKeyboard(numKeyboard);
		mKeyboardView.setPreviewEnabled(true);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
	}

	public NumberKeyboard setOnInputTextChangedListener(
			OnInputTextChangedListener onInputChangedListener) {
		mOnInputTextChangedListener = onInputChangedListener;
		return this;
	}

	public NumberKeyboard setOnKeyboardViewVisibilityChangedListener(
			OnKeyboardViewVisibilityChangedListener onKeyboardViewVisibilityChangedListener) {
		mOnKeyboardViewVisibilityChangedListener = onKeyboardViewVisibilityChangedListener;
		return this;
	}

	/**
	 * Replaces the buffer to match text set elsewhere without notifying the text listener.
	 */
	public void notifyNumberTextChanged(String number) {
		mNumbersText = new StringBuffer(number);
	}

	protected void minusNumber() {
		if (TextUtils.isEmpty(mNumbersText)) {
			return;
		}
		mNumbersText.deleteCharAt(-1 + mNumbersText.length());
		onInputTextChanged(mNumbersText.toString());
	}

	protected void addNumber(String number) {
		// Input is capped at 11 characters; further keys are dropped without notification.
		if (mNumbersText.length() < 11) {
			mNumbersText.append(number);
			onInputTextChanged(mNumbersText.toString());
		}
	}

	protected void clearNumber() {
		if (!TextUtils.isEmpty(mNumbersText)) {
			mNumbersText.delete(0, mNumbersText.length());
		}
		// Notifies with an empty string even when the buffer was already empty.
		onInputTextChanged("");
	}

	protected void onInputTextChanged(String text) {
		if (mOnInputTextChangedListener != null)
			mOnInputTextChangedListener.onInputTextChanged(text);
	}

	public void showKeyboardView() {
		int visiblity = mKeyboardView.getVisibility();
		// Does nothing when already visible, so the listener gets onKeyboardViewShow only on a
		// real change.
		if (visiblity != View.GONE && visiblity != View.INVISIBLE) {
			return;
		} else {
			mKeyboardView.setVisibility(View.VISIBLE);
			if (mOnKeyboardViewVisibilityChangedListener != null) {
				mOnKeyboardViewVisibilityChangedListener.onKeyboardViewShow();
			}
			mIsShowing = true;
			return;
		}
	}

	public void hideKeyboardView() {
		int visiblity = mKeyboardView.getVisibility();
		if (visiblity == View.VISIBLE) {
			mKeyboardView.setVisibility(View.GONE);
			if (mOnKeyboardViewVisibilityChangedListener != null) {
				mOnKeyboardViewVisibilityChangedListener.onKeyboardViewDismiss();
			}
			mIsShowing = false;
			return;
		} else {
			return;
		}
	}

	/**
	 * Reflects only changes made through showKeyboardView and hideKeyboardView, not visibility set
	 * on the view directly.
	 */
	public boolean isShowing() {
		return mIsShowing;
	}

	public static interface OnInputTextChangedListener {
		void onInputTextChanged(String text);
	}

	public static interface OnKeyboardViewVisibilityChangedListener {
		void onKeyboardViewDismiss();

		void onKeyboardViewShow();
	}
}
