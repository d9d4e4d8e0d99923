/*
 * Carries one event's input and output between threads. The runner fills the return params and the
 * status, possibly on a worker thread, and listeners read them on the main thread, so the return
 * params are locked and the status fields are volatile. Cancelling and progress reach a parent
 * event only through the canceller and progress delegate given at creation.
 */
package com.garbenor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit of work: the code and params it was pushed with, what the runner returns, and how it
 * ended. Created by the EventManager.
 */
public class Event {

	private final int mEventCode;
	private final Object[] mParams;
	private final List<Object> mReturnParams = new ArrayList<Object>();
	private volatile boolean mSuccess;
	private volatile Exception mFailException;
	private volatile int mProgress;

	private final EventDelegateCanceller mCanceller;
	private final EventProgressDelegate mProgressDelegate;

	private List<EventManager.OnEventListener> mEventListeners;

	Event(int eventCode, Object[] params, EventDelegateCanceller canceller, EventProgressDelegate progressDelegate){
		mEventCode = eventCode;
		// A null params array becomes empty, so the param getters need no null check.
		mParams = params == null ? new Object[0] : params;
		mCanceller = canceller;
		mProgressDelegate = progressDelegate;
	}

	public int getEventCode(){
		return mEventCode;
	}

	public Object[] getParams(){
		return mParams;
	}

	@SuppressWarnings("unchecked")
	public <T> T getParamAtIndex(int index){
		// An index out of range gives null; the cast is unchecked, so a wrong type fails where the
		// caller assigns the result.
		if(index >= 0 && index < mParams.length){
			return (T)mParams[index];
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T findParam(Class<T> c){
		for(Object o : mParams){
			if(c.isInstance(o)){
				return (T)o;
			}
		}
		return null;
	}

	public void addReturnParam(Object o){
		synchronized(mReturnParams){
			mReturnParams.add(o);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getReturnParamAtIndex(int index){
		synchronized(mReturnParams){
			if(index >= 0 && index < mReturnParams.size()){
				return (T)mReturnParams.get(index);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T findReturnParam(Class<T> c){
		synchronized(mReturnParams){
			for(Object o : mReturnParams){
				if(c.isInstance(o)){
					return (T)o;
				}
			}
		}
		return null;
	}

	public boolean isSuccess(){
		return mSuccess;
	}

	public void setSuccess(boolean success){
		mSuccess = success;
	}

	public Exception getFailException(){
		return mFailException;
	}

	public String getFailMessage(){
		Exception e = mFailException;
		return e == null ? null : e.getMessage();
	}

	void setFailException(Exception e){
		// A failure also clears success; a later setSuccess(true) would set it again.
		mFailException = e;
		mSuccess = false;
	}

	public int getProgress(){
		return mProgress;
	}

	public void setProgress(int progress){
		mProgress = progress;
		// Passed up the chain: setProgress(40) on a child sets 40 on its parent, and on the
		// parent's parent if that one also has a delegate.
		if(mProgressDelegate != null){
			mProgressDelegate.onProgress(progress);
		}
	}

	public boolean isCancel(){
		return mCanceller != null && mCanceller.isCancel();
	}

	public synchronized void addEventListener(EventManager.OnEventListener listener){
		if(mEventListeners == null){
			mEventListeners = new ArrayList<EventManager.OnEventListener>();
		}
		mEventListeners.add(listener);
	}

	/**
	 * Returns a copy, so listeners added during notification do not change the list being walked.
	 */
	synchronized List<EventManager.OnEventListener> getEventListeners(){
		if(mEventListeners == null){
			return new ArrayList<EventManager.OnEventListener>();
		}
		return new ArrayList<EventManager.OnEventListener>(mEventListeners);
	}
}
