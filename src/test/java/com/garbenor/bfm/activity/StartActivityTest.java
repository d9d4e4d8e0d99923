/*
 * Tests the launcher StartActivity. launch() resolves the package's launch intent, builds the
 * activity and advances simulated time by StartActivity.RemainTime. The first launch in a test
 * shows a four-page guide whose last page leads to login. A second launch goes to login, or to
 * MainActivity after loginNewUser. An activity destroyed during the splash starts nothing once the
 * delay has passed.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;


import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.account.NewLoginActivity;

/** The start: splash, the guide on a first start, then login or the main screen. */
public class StartActivityTest extends AppTest {

	/** Starts the launcher activity as the launcher does and lets the 2-s splash run. */
	private StartActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Confirms that the manifest's launch intent resolves to StartActivity.
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		StartActivity a = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.RemainTime));
		return a;
	}

	@Test
	public void firstStartShowsGuideWhoseLastPageGoesToLogin() throws Exception {
		StartActivity a = launch();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_start);
		assertEquals(4, pager.getAdapter().getCount());
		// Pages 1 to 3 are selected in turn, with the looper drained after each one, ending on the
		// last page at index 3.
		for (int i = 1; i < 4; i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A click on the pager's fourth child view is expected to lead to NewLoginActivity.
		pager.getChildAt(3).performClick();
		assertEquals(NewLoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
	}

	@Test
	public void laterStartGoesToLogin() throws Exception {
		// This first launch is run only so that the next one counts as a later start.
		launch();
		StartActivity a = launch();
		assertEquals(NewLoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingDuringTheSplashOpensNothing() throws Exception {
		launch();
		// Built without the launch intent and taken through pause, stop and destroy before the
		// splash delay runs out. Idling a full RemainTime afterwards shows that no queued start
		// fires.
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.RemainTime));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void laterStartLoggedInGoesToMain() throws Exception {
		launch();
		// Logging in between the two launches turns the later start toward MainActivity instead of
		// login.
		loginNewUser();
		StartActivity a = launch();
		assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
	}
}
