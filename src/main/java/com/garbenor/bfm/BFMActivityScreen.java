package com.garbenor.bfm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;

/**
 * The app's title bar: light bar of title_height with the dark back icon, a centred title and
 * dark text buttons on the right. Progress dialogs and status views are the framework's.
 */
public class BFMActivityScreen extends ActivityScreen {

	public BFMActivityScreen(Activity activity, BaseActivity.BaseAttribute ba) {
		super(activity, ba);
	}

	@Override
	protected View onCreateTitleView() {
		return LayoutInflater.from(mActivity).inflate(R.layout.appshell_title, null);
	}

	@Override
	protected int getTitleHeight() {
		return mActivity.getResources().getDimensionPixelSize(R.dimen.title_height);
	}

	@Override
	public View addTextButtonInTitleRight(int stringResId) {
		TextView tv = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.appshell_title_right_text, mViewTitleRightContainer, false);
		tv.setText(stringResId);
		onAddTitleRightButton(tv);
		return tv;
	}
}
