package com.garbenor.im.ui.friend;

import android.content.Context;

import com.garbenor.im.IMGroup;

/**
 * The groups of the address book; they stand above the letter-sorted friends.
 */
public class IMGroupAdapter extends IMAdbAdapter<IMGroup> {

	public IMGroupAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getActivityType() {
		return 2;
	}

	@Override
	public boolean isTop(int position) {
		return true;
	}
}
