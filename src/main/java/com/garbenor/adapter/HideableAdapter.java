package com.garbenor.adapter;

import android.widget.BaseAdapter;

/**
 * A one-row section that can be hidden: getCount is 1 while shown, 0 while hidden.
 */
public abstract class HideableAdapter extends BaseAdapter implements Hideable {

	protected boolean mIsShow = true;

	public HideableAdapter() {
	}

	@Override
	public boolean isShow() {
		return mIsShow;
	}

	@Override
	public void setIsShow(boolean bShow) {
		if (mIsShow != bShow) {
			mIsShow = bShow;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mIsShow ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
