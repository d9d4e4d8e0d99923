package com.garbenor.bfm.ui.account;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.im.IMKernel;

/**
 * J16 third-party login (LoginActivity, which nothing opens: started with its intent). The sign-in
 * stand-in can't sign in here, so each platform ends at its error: no screen, no login.
 */
public class LoginActivityTest extends AppTest {

	@Test
	public void thirdPartySignInThatFailsLeavesTheUserOut() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		forgetStartedScreens();
		a.findViewById(R.id.tv_thirdparty_qq).performClick();
		a.findViewById(R.id.tv_thirdparty_wechat).performClick();
		a.findViewById(R.id.tv_thirdparty_weibo).performClick();
		settle(500);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(IMKernel.getLocalUser());
	}
}
