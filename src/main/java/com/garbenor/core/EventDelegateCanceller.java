package com.garbenor.core;

/**
 * Given to a child event (runEventEx): the child counts as cancelled while the parent is.
 */
public class EventDelegateCanceller {

	private final Event mParent;

	public EventDelegateCanceller(Event parent){
		mParent = parent;
	}

	boolean isCancel(){
		return mParent.isCancel();
	}
}
