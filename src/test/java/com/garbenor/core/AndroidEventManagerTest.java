/*
 * Checks that AndroidEventManager hands an event code's parameters to the runner registered for
 * that code and then gives the finished event to the listeners for that code. With pushEvent the
 * runner works off the main thread and the listener is called on the main looper's thread, so the
 * tests pump the main looper until the shared listener has recorded the event. With runEvent the
 * listener has been called by the time the call returns. The manager is a singleton, so each test
 * takes a fresh code from EventCode and removes the listener when it is done.
 */
package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class AndroidEventManagerTest {

	/**
	 * Events given to the shared listener, in call order; JUnit builds a new instance for each
	 * test method, so this list starts empty in every test.
	 */
	private final List<Event> mEnded = new ArrayList<Event>();
	/**
	 * Thread of each listener call, kept at the same index as the event in mEnded.
	 */
	private final List<Thread> mListenerThreads = new ArrayList<Thread>();

	private final EventManager.OnEventListener mListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			mEnded.add(event);
			mListenerThreads.add(Thread.currentThread());
		}
	};

	/**
	 * Polls for up to 60 seconds and idles the main looper on each round so that work posted to
	 * the main thread runs; on timeout it returns quietly and the caller's assertions fail.
	 */
	private void waitForListener() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while(mEnded.isEmpty() && System.currentTimeMillis() < end){
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void pushedEventRunsOnWorkerAndEndsOnMainThread() throws Exception {
		AndroidEventManager manager = AndroidEventManager.getInstance();
		// A new code keeps this test apart from runners and listeners that other tests left on the
		// singleton manager.
		int code = EventCode.generateEventCode();
		final List<Thread> runnerThreads = new ArrayList<Thread>();
		manager.registerEventRunner(code, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				runnerThreads.add(Thread.currentThread());
				// Three return values go in by index; the null is kept as its own entry, so the
				// Boolean ends up at index 2.
				event.addReturnParam("hello " + event.getParamAtIndex(0));
				event.addReturnParam(null);
				event.addReturnParam(Boolean.TRUE);
				event.setSuccess(true);
			}
		});
		manager.addEventListener(code, mListener);

		// Returns the event at once, holding the parameters "bob" and 7, while the runner is still
		// working.
		Event event = manager.pushEvent(code, "bob", 7);
		waitForListener();

		assertEquals(1, mEnded.size());
		assertSame(event, mEnded.get(0));
		// The listener ran on the main looper's thread, but the runner did not.
		assertSame(Looper.getMainLooper().getThread(), mListenerThreads.get(0));
		assertNotSame(Looper.getMainLooper().getThread(), runnerThreads.get(0));
		assertTrue(event.isSuccess());
		assertEquals("hello bob", event.getReturnParamAtIndex(0));
		assertEquals(null, event.getReturnParamAtIndex(1));
		// Lookup by type finds Boolean.TRUE even though it sits at index 2, and findParam finds
		// the Integer 7 among the parameters.
		assertEquals(Boolean.TRUE, event.findReturnParam(Boolean.class));
		assertEquals(Integer.valueOf(7), event.findParam(Integer.class));
		assertFalse(manager.hasEventRunning(code));
		manager.removeEventListener(code, mListener);
	}

	@Test
	public void throwingRunnerGivesFailedEvent() throws Exception {
		AndroidEventManager manager = AndroidEventManager.getInstance();
		int code = EventCode.generateEventCode();
		final Exception failure = new IllegalStateException("server said no");
		manager.registerEventRunner(code, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				// Success is set before the throw; the assertions below show that the exception
				// turns the event into a failure anyway.
				event.setSuccess(true);
				throw failure;
			}
		});
		manager.addEventListener(code, mListener);

		Event event = manager.pushEvent(code);
		waitForListener();

		assertSame(event, mEnded.get(0));
		assertFalse(event.isSuccess());
		assertSame(failure, event.getFailException());
		// The fail message is the exception's own message.
		assertEquals("server said no", event.getFailMessage());
		manager.removeEventListener(code, mListener);
	}

	@Test
	public void codeWithoutRunnerStillReachesListeners() {
		AndroidEventManager manager = AndroidEventManager.getInstance();
		int code = EventCode.generateEventCode();
		manager.addEventListener(code, mListener);

		// No runner is registered for this code, yet the listener has already been called when
		// runEvent returns, so no looper pumping is needed.
		Event event = manager.runEvent(code, "x");

		assertEquals(1, mEnded.size());
		assertSame(event, mEnded.get(0));
		assertEquals("x", event.getParamAtIndex(0));
		// Asking for an index past the last parameter gives null, not an exception.
		assertEquals(null, event.getParamAtIndex(1));
		manager.removeEventListener(code, mListener);
	}
}
