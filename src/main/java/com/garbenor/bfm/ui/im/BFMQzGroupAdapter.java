/*
 * IMGroupAdapter that can be hidden: after setIsShow(false), getCount returns 0 so the list shows
 * no rows, and setIsShow(true) restores the base count.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;

import com.garbenor.adapter.Hideable;
import com.garbenor.im.ui.friend.IMGroupAdapter;

public class BFMQzGroupAdapter extends IMGroupAdapter implements Hideable{

	public BFMQzGroupAdapter(Context context) {
		super(context);
	}
	
	private boolean mShouldShow = true;
	@Override
	public void setIsShow(boolean bShow) {
		// No observers are notified here, so the list changes only when the caller refreshes the
		// adapter.
		mShouldShow = bShow;
	}
	@Override
	public boolean isShow() {
		return mShouldShow;
	}
	@Override
	public int getCount() {
		
		return mShouldShow ? super.getCount() : 0;
	}

}
