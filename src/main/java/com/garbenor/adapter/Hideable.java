package com.garbenor.adapter;

/**
 * A section that can be hidden inside a SectionAdapter or a LetterSortAdpaterWrapper.
 */
public interface Hideable {

	public boolean isShow();

	public void setIsShow(boolean bShow);
}
