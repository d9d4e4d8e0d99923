/*
 * Checks a two-tab AnimViewPagerActivityGroup subclass: the title text and height, the tab labels,
 * the indicator line, and which child activity shows as the tab changes. Child activities need two
 * environment changes first. allowChildActivities swaps the SDK sandbox feature flags for a proxy
 * that answers false, and declare registers the test pages with the package manager. Both helpers
 * are package-level statics, so MainActivityTest reuses the flag change. The BFMActivityScreen
 * implementation is registered only for the test's duration.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.garbenor.bfm.BFMActivityScreen;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.core.XScreenFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class AnimViewPagerActivityGroupTest {

	/**
	 * Empty activity hosted as the first tab's page. The test only checks its type.
	 */
	public static class PageA extends Activity {
	}

	/**
	 * Second tab's page, which the test expects to show after the tab click.
	 */
	public static class PageB extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(new TextView(this));
		}
	}

	/** Names the attribute without qualification, as the rank pager does. */
	public static class TwoTabs extends AnimViewPagerActivityGroup {
		@Override
		protected void onInitAttribute(BaseAttribute ba) {
			// super runs first so the base defaults are set, then the layout, the title and the
			// back button override them.
			super.onInitAttribute(ba);
			ba.mActivityLayoutId = R.layout.activity_userdetail_group;
			ba.mTitleTextStringId = R.string.rank;
			ba.mAddBackButton = true;
		}

		@Override
		protected void onAddTab() {
			// Tab order fixes the indices: 0 is PageA and 1 is PageB, and the test clicks index 1.
			addTab(R.string.wish, PageA.class);
			addTab(R.string.gold, PageB.class);
		}
	}

	/**
	 * Child activities (an ActivityGroup's LocalActivityManager) start through ActivityThread,
	 * which on SDK 35 first asks the SDK sandbox about the intent when the flag
	 * sandbox_activity_sdk_based_context is on; Robolectric has no sandbox service, so the flag is
	 * turned off.
	 */
	static void allowChildActivities() throws Exception {
		Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// Dynamic proxy implementing FeatureFlags: any method returning boolean answers false, and
		// every other method returns null.
		Object off = Proxy.newProxyInstance(ff.getClassLoader(), new Class<?>[] { ff },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		// The proxy is stored in Flags' static FEATURE_FLAGS field. Nothing in the test puts the
		// old value back.
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"),
				"FEATURE_FLAGS", off);
	}

	/** Test pages are in no manifest: declare them to the package manager. */
	static void declare(Class<?>... classes) {
		for (Class<?> c : classes) {
			// A minimal ActivityInfo with just the package and class name. addOrUpdateActivity
			// lets repeated declarations replace earlier ones.
			ActivityInfo info = new ActivityInfo();
			info.packageName = RuntimeEnvironment.getApplication().getPackageName();
			info.name = c.getName();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		}
	}

	@Test
	public void tabsTitleAndPagesFollowEachOther() throws Exception {
		allowChildActivities();
		declare(PageA.class, PageB.class);
		// Registered before the activity is built so its screen uses this implementation. The
		// finally block below resets it.
		XScreenFactory.registerImplementation(BFMActivityScreen.class);
		try {
			TwoTabs a = Robolectric.buildActivity(TwoTabs.class).setup().get();

			// "Rankings" is the default-locale text of R.string.rank, and "Wallet" further down is
			// R.string.gold.
			assertEquals("Rankings", a.mBaseScreen.getTextViewTitle().getText().toString());
			assertEquals(a.getResources().getDimensionPixelSize(R.dimen.title_height),
					a.mBaseScreen.getViewTitle().getLayoutParams().height);
			assertEquals(2, a.mTabIndicator.getTabLayout().getChildCount());
			TextView tab1 = (TextView) a.mTabIndicator.getTabLayout().getChildAt(1).findViewById(R.id.tvTab);
			assertEquals("Wallet", tab1.getText().toString());
			assertNotNull(a.mImageViewLine);
			assertTrue(a.getCurrentActivity() instanceof PageA);

			// Idling runs whatever the click queued on the main looper before the position and
			// page are checked.
			a.mTabIndicator.getTabLayout().getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, a.getCurrentPos());
			assertTrue(a.getCurrentActivity() instanceof PageB);
		} finally {
			// Registering null in finally resets the factory even when an assertion fails, so
			// later tests are unaffected.
			XScreenFactory.registerImplementation(null);
		}
	}
}
