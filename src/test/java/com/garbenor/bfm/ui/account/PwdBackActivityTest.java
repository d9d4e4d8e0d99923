/*
 * Tests password recovery. From NewLoginActivity in password mode, the "forgot" text must start
 * PwdBackActivity. A reset made with a fresh SMS code must finish that screen with the success
 * toast, and the new password must then log in to the same account. A repeat password that doesn't
 * match is refused on the spot, and the screen stays open.
 */
package com.garbenor.bfm.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;

import stubserver.StubServer;

/** Recovering the password (login screen, password mode, "forgot"). */
public class PwdBackActivityTest extends AppTest {

	@Test
	public void newPasswordWithCodeLetsLogIn() throws Exception {
		final String[] u = registerUser();
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
		login.findViewById(R.id.phone_auth_code_login_tv_switch_login).performClick();
		login.findViewById(R.id.phone_auth_code_login_tv_reg).performClick();
		// The taps' results post to the main looper; idling runs them so the forget text is in the
		// view tree findText walks.
		shadowOf(Looper.getMainLooper()).idle();
		View forgot = findText(login.getWindow().getDecorView(), login.getString(R.string.phone_auth_code_login_forget));
		assertNotNull(forgot);
		forgot.performClick();
		Intent i = waitForStarted(login);
		assertEquals(PwdBackActivity.class.getName(), i.getComponent().getClassName());

		final PwdBackActivity a = Robolectric.buildActivity(PwdBackActivity.class, i).setup().get();
		// registerUser has left a code for this phone; the wait below holds until a new one
		// replaces it.
		final String old = StubServer.smsCode(u[1]);
		type(a, R.id.et_phone, u[1]);
		a.findViewById(R.id.btn_code).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !StubServer.smsCode(u[1]).equals(old);
			}
		});
		type(a, R.id.et_code, StubServer.smsCode(u[1]));
		type(a, R.id.et_pwd, "newpass1");
		type(a, R.id.et_pwd_re, "newpass1");
		a.findViewById(R.id.btn_complete).performClick();
		// A successful reset finishes the activity once the server answers, so finishing is
		// polled.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pwdback_toast_success),
				ShadowToast.getTextOfLatestToast());
		// loginAs returns the id it logged in as, and matching u[0] shows the new password now
		// belongs to the account.
		assertEquals(u[0], loginAs(u[1], "newpass1"));
	}

	@Test
	public void differentRepeatIsRefused() throws Exception {
		PwdBackActivity a = Robolectric.buildActivity(PwdBackActivity.class).setup().get();
		type(a, R.id.et_phone, newPhone());
		type(a, R.id.et_pwd, "newpass1");
		type(a, R.id.et_pwd_re, "newpass2");
		// Any code fills the field; the toast is read right away, so the mismatch is refused
		// before any server answer.
		type(a, R.id.et_code, "123456");
		a.findViewById(R.id.btn_complete).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.my_pwd_change_toast_not_equal),
				ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}
}
