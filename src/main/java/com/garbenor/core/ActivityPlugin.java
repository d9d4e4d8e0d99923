package com.garbenor.core;

import android.content.Intent;
import android.os.Bundle;

/**
 * A piece of screen behaviour attached with BaseActivity.registerPlugin. The activity forwards
 * its lifecycle to it.
 */
public class ActivityPlugin<T extends BaseActivity> {

	protected T mActivity;

	public void setActivity(T activity) {
		mActivity = activity;
	}

	protected void onPostCreate(Bundle savedInstanceState) {
	}

	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onDestroy() {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * @return true to consume the back press
	 */
	public boolean onBackPressed() {
		return false;
	}
}
