package com.garbenor.menu;

/**
 * One row of a MenuDialog: an id for the click callback and a string resource for its text.
 */
public class Menu {

	private int mId;

	private int mTextResId;

	private int mTextAppearance;

	public Menu(int id, int textResId) {
		mId = id;
		mTextResId = textResId;
	}

	public int getId() {
		return mId;
	}

	public int getText() {
		return mTextResId;
	}

	/**
	 * A style resource for the text, or 0 for the dialog's default.
	 */
	public int getTextAppearance() {
		return mTextAppearance;
	}

	public Menu setTextAppearance(int resId) {
		mTextAppearance = resId;
		return this;
	}
}
