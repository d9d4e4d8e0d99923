/*
 * Posts a delayed finish of the given activity on the main looper. onActivity cancels the pending
 * finish and posts a fresh one, and shutdown cancels it without posting another.
 */
package com.garbenor.extention.scan.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan screen after five minutes without a scan.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFinishRunnable;

	public InactivityTimer(final Activity activity) {
		mFinishRunnable = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		// Starts the countdown at construction, before any scan has happened.
		onActivity();
	}

	/**
	 * Starts the five minutes again.
	 */
	public void onActivity() {
		mHandler.removeCallbacks(mFinishRunnable);
		mHandler.postDelayed(mFinishRunnable, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		mHandler.removeCallbacks(mFinishRunnable);
	}
}
