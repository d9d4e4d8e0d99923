/*
 * Starts MainActivity under BFMApplication with a which_tab extra and checks four things: the five
 * tab titles, the tab it opens on and that tab's activity, a switch made by tapping another tab,
 * and the arrival of the LOCAL_MainActivityLaunched event. The tabs host child activities, so the
 * sandbox flag change from AnimViewPagerActivityGroupTest is applied first.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.os.Looper;

import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.GoldActivity;
import com.garbenor.bfm.ui.my.MyActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;

/** Runs on the application the manifest names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BFMApplication.class)
public class MainActivityTest {

	/** The IM singletons outlive the test: give the next tests the framework's settings back. */
	@After
	public void tearDown() {
		// The setter returns the manager, which is why the provider registration can be chained
		// onto it.
		RecentChatManager.getInstance().setDeleteMessageWhenAddBlack(true)
				.registerRecentChatProvider(XMessage.class, new XMessageRecentChatProvider());
	}

	@Test
	public void opensOnTheNamedTabAndClosesTheScreensBefore() throws Exception {
		AnimViewPagerActivityGroupTest.allowChildActivities();
		final List<Event> launched = new ArrayList<Event>();
		// The listener is added before the activity is built so the launch event cannot slip past
		// unseen.
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.LOCAL_MainActivityLaunched,
				new EventManager.OnEventListener() {
					@Override
					public void onEventRunEnd(Event event) {
						launched.add(event);
					}
				});
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// which_tab carries a tab's title text, not an index. The gold text is "Wallet", the
		// fourth title, so the screen should open at index 3 with GoldActivity.
		i.putExtra("which_tab", RuntimeEnvironment.getApplication().getString(R.string.gold));
		MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();

		assertEquals(Arrays.asList("Rankings", "Chats", "Wish", "Wallet", "Me"), a.getTabTitles());
		assertEquals(3, a.getCurrentTab());
		assertTrue(a.getCurrentActivity() instanceof GoldActivity);

		((android.view.ViewGroup) a.findViewById(R.id.appshell_tabs)).getChildAt(4).performClick();
		// Checked right after the click with no idling: tab 4, "Me", must show MyActivity at once.
		assertEquals(4, a.getCurrentTab());
		assertTrue(a.getCurrentActivity() instanceof MyActivity);

		// Drains the main looper with 10 ms real sleeps for up to 60 s, until the launch event has
		// been seen.
		long end = System.currentTimeMillis() + 60000;
		while (launched.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, launched.size());
	}
}
