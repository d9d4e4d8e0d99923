package com.garbenor.core;

/**
 * Given to a child event (runEventEx): the child's progress is passed on to the parent.
 */
public class EventProgressDelegate {

	private final Event mParent;

	public EventProgressDelegate(Event parent){
		mParent = parent;
	}

	void onProgress(int progress){
		mParent.setProgress(progress);
	}
}
