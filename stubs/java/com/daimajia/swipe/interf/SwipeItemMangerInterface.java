/*
 * Stand-in for the swipe item manager interface of the maker's SwipeLayout version: which rows
 * of a list are swiped open, and opening / closing them.
 */
package com.daimajia.swipe.interf;

import java.util.List;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.impl.SwipeItemMangerImpl;

public interface SwipeItemMangerInterface {
	void openItem(int position);

	void closeItem(int position);

	void closeAll(boolean smooth);

	void closeAllExcept(SwipeLayout layout);

	List<Integer> getOpenItems();

	List<SwipeLayout> getOpenLayouts();

	void removeShownLayouts(SwipeLayout layout);

	boolean isOpen(int position);

	SwipeItemMangerImpl.Mode getMode();

	void setMode(SwipeItemMangerImpl.Mode mode);
}
