/*
 * Stand-in for the swipe adapter interface of the maker's SwipeLayout version: the adapter tells
 * which view id of a row is its SwipeLayout.
 */
package com.daimajia.swipe.interf;

public interface SwipeAdapterInterface {
	int getSwipeLayoutResourceId(int position);
}
