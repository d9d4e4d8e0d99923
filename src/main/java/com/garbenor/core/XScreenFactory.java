/*
 * Chooses the screen class for every activity; a registered subclass needs a constructor taking
 * (Activity, BaseActivity.BaseAttribute).
 */
package com.garbenor.core;

import java.lang.reflect.Constructor;

import android.app.Activity;

/**
 * Creates the ActivityScreen every activity uses; the app registers its own subclass.
 */
public class XScreenFactory {

	private static Class<? extends ActivityScreen> sScreenClass = ActivityScreen.class;

	public static void registerImplementation(Class<? extends ActivityScreen> c) {
		// Passing null resets to the plain ActivityScreen.
		sScreenClass = c == null ? ActivityScreen.class : c;
	}

	public static ActivityScreen wrap(Activity activity, BaseActivity.BaseAttribute ba) {
		// The constructor may be non-public. If it is missing or throws, the plain ActivityScreen
		// is used instead.
		if (sScreenClass != ActivityScreen.class) {
			try {
				Constructor<? extends ActivityScreen> c = sScreenClass.getDeclaredConstructor(
						Activity.class, BaseActivity.BaseAttribute.class);
				c.setAccessible(true);
				return c.newInstance(activity, ba);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ActivityScreen(activity, ba);
	}
}
