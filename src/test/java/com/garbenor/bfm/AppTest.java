package com.garbenor.bfm;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;

import stubserver.Prosody;
import stubserver.StubServer;

/**
 * Base of the job tests: the application that the manifest names, against the stand-in server and
 * prosody on this machine (started once for the whole run; the settings point the app at them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BFMApplication.class)
public abstract class AppTest {

	protected static Prosody sProsody;
	protected static StubServer sServer;

	private static final AtomicInteger sPhone = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

	@BeforeClass
	public static void startServers() throws Exception {
		if (sServer == null) {
			sProsody = Prosody.start();
			sServer = StubServer.start(0, sProsody);
		}
		System.setProperty("bfm.server.url", sServer.getUrlPrefix());
		System.setProperty("bfm.im.host", "127.0.0.1");
		System.setProperty("bfm.im.port", String.valueOf(sProsody.getC2sPort()));
	}

	/** SDK 35 asks a sandbox service for child activities (ActivityGroup tabs): turn that off. */
	@Before
	public void allowChildActivities() throws Exception {
		Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Object off = Proxy.newProxyInstance(ff.getClassLoader(), new Class<?>[] { ff },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
	}

	/** A phone number no other test has used in this run. */
	protected static String newPhone() {
		return "139" + String.format("%08d", sPhone.incrementAndGet() % 100000000);
	}

	/** Runs the main looper (events end there) until the condition holds, at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
