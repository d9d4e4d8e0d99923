package com.garbenor.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runners and listeners by event code. Subclasses decide on which thread an event runs and its
 * listeners are called.
 */
public abstract class EventManager {

	public interface OnEventListener{
		public void onEventRunEnd(Event event);
	}

	public interface OnEventRunner{
		public void onEventRun(Event event) throws Exception;
	}

	private final Map<Integer, OnEventRunner> mMapCodeToRunner = new HashMap<Integer, OnEventRunner>();
	private final Map<Integer, List<OnEventListener>> mMapCodeToListeners = new HashMap<Integer, List<OnEventListener>>();
	private final Map<Integer, Integer> mMapCodeToRunningCount = new HashMap<Integer, Integer>();

	public void registerEventRunner(int code, OnEventRunner runner){
		synchronized(mMapCodeToRunner){
			mMapCodeToRunner.put(code, runner);
		}
	}

	public void addEventListener(int code, OnEventListener listener){
		synchronized(mMapCodeToListeners){
			List<OnEventListener> listeners = mMapCodeToListeners.get(code);
			if(listeners == null){
				listeners = new ArrayList<OnEventListener>();
				mMapCodeToListeners.put(code, listeners);
			}
			if(!listeners.contains(listener)){
				listeners.add(listener);
			}
		}
	}

	public void removeEventListener(int code, OnEventListener listener){
		synchronized(mMapCodeToListeners){
			List<OnEventListener> listeners = mMapCodeToListeners.get(code);
			if(listeners != null){
				listeners.remove(listener);
				if(listeners.isEmpty()){
					mMapCodeToListeners.remove(code);
				}
			}
		}
	}

	/** True from the moment an event of the code is created until its runner has returned. */
	public boolean hasEventRunning(int code){
		synchronized(mMapCodeToRunningCount){
			return mMapCodeToRunningCount.containsKey(code);
		}
	}

	protected Event createEvent(int code, Object[] params, EventDelegateCanceller canceller, EventProgressDelegate progressDelegate){
		synchronized(mMapCodeToRunningCount){
			Integer count = mMapCodeToRunningCount.get(code);
			mMapCodeToRunningCount.put(code, count == null ? 1 : count + 1);
		}
		return new Event(code, params, canceller, progressDelegate);
	}

	/**
	 * Runs the code's runner on the calling thread. A code without a runner just ends; a runner
	 * that throws leaves the event failed with the exception.
	 */
	protected void processEvent(Event event){
		OnEventRunner runner;
		synchronized(mMapCodeToRunner){
			runner = mMapCodeToRunner.get(event.getEventCode());
		}
		try{
			if(runner != null){
				runner.onEventRun(event);
			}
		}catch(Exception e){
			event.setFailException(e);
		}finally{
			synchronized(mMapCodeToRunningCount){
				Integer count = mMapCodeToRunningCount.get(event.getEventCode());
				if(count == null || count <= 1){
					mMapCodeToRunningCount.remove(event.getEventCode());
				}else{
					mMapCodeToRunningCount.put(event.getEventCode(), count - 1);
				}
			}
		}
	}

	/** Calls the code's listeners, then the event's own ones, each once. */
	protected void notifyEventRunEnd(Event event){
		List<OnEventListener> listeners;
		synchronized(mMapCodeToListeners){
			List<OnEventListener> l = mMapCodeToListeners.get(event.getEventCode());
			listeners = l == null ? new ArrayList<OnEventListener>() : new ArrayList<OnEventListener>(l);
		}
		for(OnEventListener l : event.getEventListeners()){
			if(!listeners.contains(l)){
				listeners.add(l);
			}
		}
		for(OnEventListener l : listeners){
			l.onEventRunEnd(event);
		}
	}
}
