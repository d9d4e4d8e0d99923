package com.garbenor.bfm.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.im.IMKernel;

/**
 * Third-party login (LoginActivity, which nothing opens: started with its intent). The sign-in
 * stand-in can't sign in here, so each platform ends at its error: no /start/thirdparty call, no
 * screen, no login; the login screen stays.
 */
public class LoginActivityTest extends AppTest {

	@Test
	public void thirdPartySignInThatFailsLeavesTheUserOut() throws Exception {
		final List<Event> thirdParty = new ArrayList<Event>();
		EventManager.OnEventListener l = new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				thirdParty.add(event);
			}
		};
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_ThirdLogin, l);
		try {
			LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			forgetStartedScreens();
			a.findViewById(R.id.tv_thirdparty_qq).performClick();
			a.findViewById(R.id.tv_thirdparty_wechat).performClick();
			a.findViewById(R.id.tv_thirdparty_weibo).performClick();
			settle(500);
			assertTrue(thirdParty.isEmpty());
			assertNull(shadowOf(a).getNextStartedActivity());
			assertFalse(a.isFinishing());
			assertNull(IMKernel.getLocalUser());
		} finally {
			AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_ThirdLogin, l);
		}
	}
}
