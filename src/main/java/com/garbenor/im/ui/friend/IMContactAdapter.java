/*
 * Address-book adapter for IMContact rows; getActivityType returns 1, the user kind for avatars.
 */
package com.garbenor.im.ui.friend;

import android.content.Context;

import com.garbenor.im.IMContact;

/**
 * The friends of the address book.
 */
public class IMContactAdapter extends IMAdbAdapter<IMContact> {

	public IMContactAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getActivityType() {
		return 1;
	}
}
