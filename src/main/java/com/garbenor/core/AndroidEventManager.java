package com.garbenor.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

/**
 * The app's event manager: pushed events run on worker threads, and listeners are always called
 * on the main thread.
 */
public class AndroidEventManager extends EventManager {

	private static AndroidEventManager sInstance;

	public static synchronized AndroidEventManager getInstance(){
		if(sInstance == null){
			sInstance = new AndroidEventManager();
		}
		return sInstance;
	}

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private AndroidEventManager(){
	}

	/** Runs the event on a worker thread; listeners get it on the main thread. */
	public Event pushEvent(int code, Object... params){
		return push(createEvent(code, params, null, null));
	}

	/** Like pushEvent, and the given listener also gets this event. */
	public Event pushEventEx(int code, OnEventListener listener, Object... params){
		Event event = createEvent(code, params, null, null);
		if(listener != null){
			event.addEventListener(listener);
		}
		return push(event);
	}

	/** Runs the event on the calling thread and returns it when the runner is done. */
	public Event runEvent(int code, Object... params){
		return run(createEvent(code, params, null, null));
	}

	/** Like runEvent, for a child event: cancelled with its parent, progress passed to it. */
	public Event runEventEx(int code, EventDelegateCanceller canceller, EventProgressDelegate progressDelegate, Object... params){
		return run(createEvent(code, params, canceller, progressDelegate));
	}

	private Event push(final Event event){
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				processEvent(event);
				postNotify(event);
			}
		});
		return event;
	}

	private Event run(final Event event){
		processEvent(event);
		if(Looper.myLooper() == Looper.getMainLooper()){
			notifyEventRunEnd(event);
		}else{
			postNotify(event);
		}
		return event;
	}

	private void postNotify(final Event event){
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyEventRunEnd(event);
			}
		});
	}
}
