/*
 * Tests the location helper with a scripted fix. One test installs a fix and waits for the city
 * event. The other installs no fix and checks the answer given when the timeout passes. Both tests
 * use one listener that records each callback as a two-element array: index 0 holds the location
 * and index 1 the success flag. tearDown clears the scripted fix after every test, so a fix set in
 * one test cannot answer the next.
 */
package com.garbenor.bfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class XLocationManagerTest {

	/**
	 * JUnit builds a new test instance for each test method, so this list is empty when each test
	 * starts.
	 */
	private final List<Object[]> mResults = new ArrayList<Object[]>();

	private final XLocationManager.OnGetLocationListener mListener = new XLocationManager.OnGetLocationListener() {
		@Override
		public void onGetLocationFinished(AMapLocation location, boolean bSuccess) {
			mResults.add(new Object[] { location, bSuccess });
		}
	};

	@After
	public void tearDown() {
		LocationManagerProxy.clearLocationForTest();
	}

	@Test
	public void aFixReachesTheListenerAndPushesTheCity() throws Exception {
		final List<Event> cities = new ArrayList<Event>();
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.LOCAL_LocationSuccess,
				new EventManager.OnEventListener() {
					@Override
					public void onEventRunEnd(Event event) {
						cities.add(event);
					}
				});
		// The fix is scripted before the request is made, with latitude 31.23 and city text
		// "Shanghai".
		LocationManagerProxy.setLocationForTest(31.23, 121.47, "Shanghai");

		// The timeout here is 7000 ms, and the second test relies on that value.
		XLocationManager.requestGetLocation(mListener, 7000, true);
		// Drains the main looper again and again, with a real 10 ms sleep between passes, for at
		// most 60 s of wall time. If the city event never comes, the asserts fail on the empty
		// list instead of the test hanging.
		long end = System.currentTimeMillis() + 60000;
		while (cities.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals(1, mResults.size());
		assertTrue((Boolean) mResults.get(0)[1]);
		AMapLocation location = (AMapLocation) mResults.get(0)[0];
		assertEquals(31.23, location.getLatitude(), 1e-6);
		// The listener gets the very object the manager keeps as its last known location.
		assertSame(location, XLocationManager.getLastKnownLocation());
		assertEquals("Shanghai", XLocationManager.getLocationDesc(location));
		assertEquals(1, cities.size());
		assertEquals("Shanghai", cities.get(0).getParamAtIndex(0));
	}

	@Test
	public void withoutAFixTheTimeoutAnswersNoLocation() {
		XLocationManager.requestGetLocation(mListener, 7000, true);
		// 6 s of simulated time is still under the 7000 ms timeout, so no callback may have
		// arrived yet.
		shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
		assertTrue(mResults.isEmpty());

		// Two more seconds bring the total to 8 s, past 7000 ms, so exactly one callback is
		// expected: a null location with success false.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(1, mResults.size());
		assertNull(mResults.get(0)[0]);
		assertFalse((Boolean) mResults.get(0)[1]);
	}
}
