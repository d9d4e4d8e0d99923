/*
 * Registers GetSimpleCityNameRunner under a fresh event code on the shared manager and runs it
 * synchronously. A full city name yields its short name, a name already short comes back as is,
 * and a name not in the asset fails the event.
 */
package com.garbenor.bfm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class GetSimpleCityNameRunnerTest {

	@Test
	public void fullCityNameGivesTheShortNameOfTheAsset() {
		AndroidEventManager manager = AndroidEventManager.getInstance();
		// A newly generated code keeps this runner apart from runners other tests register on the
		// singleton.
		int code = EventCode.generateEventCode();
		manager.registerEventRunner(code, new GetSimpleCityNameRunner());

		Event e = manager.runEvent(code, "Hangzhou City");
		assertTrue(e.isSuccess());
		assertEquals("Hangzhou", e.getReturnParamAtIndex(0));

		assertEquals("Shanghai", manager.runEvent(code, "Shanghai").getReturnParamAtIndex(0));
		assertFalse(manager.runEvent(code, "Atlantis").isSuccess());
	}
}
