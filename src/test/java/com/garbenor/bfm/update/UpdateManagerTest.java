/*
 * Publishes a newer version on the test server, opens the main screen and swipes its ranking pager
 * to the second page, which asks for the version. It then drains started screens until the update
 * prompt appears and checks that the prompt shows the release notes. unpublish puts version 1 back
 * after each test.
 */
package com.garbenor.bfm.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;

/** The update prompt: the main screen's ranking asks for the version, a newer one opens the prompt. */
public class UpdateManagerTest extends AppTest {

	@After
	public void unpublish() {
		sServer.publishVersion(1, "1.0", "First release.", "", false);
	}

	@Test
	public void newerVersionOpensThePrompt() throws Exception {
		String[] u = registerUser();
		loginAs(u[1], u[2]);
		sServer.publishVersion(2, "2.0", "Faster chat.", sServer.getUrlPrefix() + "/none.apk", false);
		// the main screen's rankings: the user swipes to the "hot" page (RankActivity)
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pager sits in the current child activity of the main screen's local activity
		// manager.
		ViewPager ranks = (ViewPager) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.vp);
		ranks.setCurrentItem(1, false);
		final Intent[] got = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i;
				// Every poll drains all started intents, since other screens may start before the
				// prompt.
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (UpdateNotifyActivity.class.getName().equals(i.getComponent().getClassName())) {
						got[0] = i;
					}
				}
				return got[0] != null;
			}
		});
		assertNotNull("update prompt", got[0]);
		UpdateNotifyActivity a = Robolectric.buildActivity(UpdateNotifyActivity.class, got[0]).setup().get();
		assertEquals("Faster chat.", ((TextView) a.findViewById(R.id.appview_update_content)).getText().toString());
	}
}
