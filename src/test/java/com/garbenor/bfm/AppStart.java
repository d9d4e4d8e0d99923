/*
 * A Robolectric run that prints the app's first screens instead of asserting. It finds the
 * launcher activity through the package manager and builds it. It then advances the main looper by
 * two seconds, pages through the pager and taps the last page. Finally it builds whichever
 * activity that tap started and prints its visible text views.
 */
package com.garbenor.bfm;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The start command (README "Start"): brings up prosody and the stand-in server, starts the
 * application and the launcher activity as the manifest names them, lets the splash run and
 * prints what the first screens hold: the guide pages, then the login screen.
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("== servers: bfm.server.url=" + sServer.getUrlPrefix() + " bfm.im.port="
				+ sProsody.getC2sPort());
		System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());
		// The launcher comes from the manifest, so the run follows whichever activity is declared
		// there; a null intent here would throw on the next line.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("== launcher: " + launch.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Runs the main-thread tasks that fall due within 2000ms of looper time. A first screen
		// that waits longer would not yet be showing its pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		ViewPager pager = (ViewPager) start.findViewById(R.id.pager_start);
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		System.out.println("== " + start.getClass().getSimpleName() + ": guide of " + count + " pages");
		for (int i = 0; i < count; i++) {
			// The page is selected without animation, then the looper is idled so the page is set
			// up before it is read. The view read is the pager child at the same index.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			ImageView page = (ImageView) pager.getChildAt(i);
			System.out.println("  page " + (i + 1) + ": picture "
					+ start.getResources().getResourceEntryName(shadowOf(page.getDrawable()).getCreatedFromResId())
					+ (page.hasOnClickListeners() ? " (tap: go on)" : ""));
			// Only the last page is tapped, the step expected to start the next screen.
			if (i == count - 1) {
				page.performClick();
			}
		}
		// The shadow records started intents instead of starting them; null means the tap started
		// nothing, and the run stops.
		Intent next = shadowOf(start).getNextStartedActivity();
		if (next == null) {
			System.out.println("== no next screen");
			return;
		}
		// The recorded intent is built into a real activity here, because Robolectric does not
		// start it.
		Activity login = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + login.getClass().getSimpleName() + ":");
		print(login, login.getWindow().getDecorView());
	}

	/** Prints each shown text view: its id, its text or hint. */
	private static void print(Activity a, View v) {
		// An invisible or gone view is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// NO_ID is -1, so views without an id print "-".
			String id = v.getId() > 0 ? a.getResources().getResourceEntryName(v.getId()) : "-";
			// EditText is itself a TextView, so it is checked first; any other clickable text view
			// is printed as a button.
			String kind = v instanceof EditText ? "field" : v.isClickable() ? "button" : "text";
			String shown = tv.getText().length() > 0 ? "\"" + tv.getText() + "\""
					: tv.getHint() != null ? "hint \"" + tv.getHint() + "\"" : "(empty)";
			System.out.println("  " + kind + " " + id + " " + shown);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(a, g.getChildAt(i));
			}
		}
	}
}
