package com.garbenor.im.ui.friend;

/**
 * Tells an adapter whether the item of a row is checked (check mode).
 */
public interface OnCheckCallBack {
	public boolean isCheck(Object item);
}
