/*
 * Tests NewLoginActivity's code login, password login, and the base-info screen that follows a
 * first code login, along with the checks that refuse bad input. sendCode taps a send button and
 * waits for a fresh SMS code and the "sent" toast. waitForLocalUser polls IMKernel, because the IM
 * login ends on another thread. Each successful path must start MainActivity and leave the user's
 * id as IMKernel's local user. Each refusal checks its toast and, where the test asserts it,
 * checks that no login, screen or account followed.
 */
package com.garbenor.bfm.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.im.IMKernel;

import stubserver.StubServer;

/** Code login, password login, base info after a first code login, and their checks. */
public class NewLoginActivityTest extends AppTest {

	private NewLoginActivity open() {
		// setup() takes the activity through create, start and resume, so its views can be
		// clicked.
		return Robolectric.buildActivity(NewLoginActivity.class).setup().get();
	}

	/** Taps "send code" and waits for the server to send a new one; returns it. */
	private String sendCode(Activity a, int button, final String phone) throws Exception {
		// The code held before the tap. The wait below needs a different value, so a code left
		// from an earlier request is never taken for the new one; when old is null, any non-null
		// code counts.
		final String old = StubServer.smsCode(phone);
		a.findViewById(button).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String c = StubServer.smsCode(phone);
				return c != null && !c.equals(old);
			}
		});
		// The wait also covers the toast, so the activity has handled the server's answer and not
		// only the server has acted.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return str(R.string.reg_toast_code_send).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return StubServer.smsCode(phone);
	}

	/** The IM login that follows the HTTP login ends on its own thread. */
	private static void waitForLocalUser(final String id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Calling equals on id keeps a null local user from throwing, and it counts as not
				// logged in yet.
				return id.equals(IMKernel.getLocalUser());
			}
		});
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void codeLoginGoesToMain() throws Exception {
		// As used here, u[0] is the user's id, u[1] the phone and u[2] the password.
		String[] u = registerUser();
		NewLoginActivity a = open();
		type(a, R.id.phone_auth_code_login_et_phone, u[1]);
		type(a, R.id.phone_auth_code_login_et_code, sendCode(a, R.id.phone_auth_code_login_btn_send, u[1]));
		a.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		waitForLocalUser(u[0]);
		assertEquals(u[0], IMKernel.getLocalUser());
	}

	@Test
	public void codeLoginOfNewPhoneAsksBaseInfo() throws Exception {
		String phone = newPhone();
		NewLoginActivity a = open();
		type(a, R.id.phone_auth_code_login_et_phone, phone);
		type(a, R.id.phone_auth_code_login_et_code, sendCode(a, R.id.phone_auth_code_login_btn_send, phone));
		a.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		// The new phone has no account before this, so the screen started is FillBaseInfoActivity;
		// its intent builds that screen below.
		Intent fillIntent = waitForStarted(a);
		assertEquals(FillBaseInfoActivity.class.getName(), fillIntent.getComponent().getClassName());
		FillBaseInfoActivity fill = Robolectric.buildActivity(FillBaseInfoActivity.class, fillIntent).setup().get();
		// The avatar goes through the camera path; waitForUpload then holds until it has been
		// uploaded.
		choosePhotoByCamera(fill, R.id.phone_auth_code_login_fill_info_iv_avatar);
		waitForUpload(fill);
		type(fill, R.id.phone_auth_code_login_fill_info_et_name, "Newcomer");
		type(fill, R.id.phone_auth_code_login_fill_info_et_city, "Beijing");
		fill.findViewById(R.id.phone_auth_code_login_fill_info_ll_female).performClick();
		fill.findViewById(R.id.phone_auth_code_login_fill_info_btn_commit).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(fill).getComponent().getClassName());
		assertEquals("Newcomer", sServer.userByPhone(phone).name);
		// Choosing the female option is stored as sex "2".
		assertEquals("2", sServer.userByPhone(phone).sex);
		waitForLocalUser(sServer.userByPhone(phone).id);
		assertEquals(sServer.userByPhone(phone).id, IMKernel.getLocalUser());
	}

	private static void waitForUpload(final FillBaseInfoActivity fill) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// mRegInfo is private and is read by reflection; thumb_pic stays null until the
				// upload has filled it.
				RegInfo info = org.robolectric.util.ReflectionHelpers.getField(fill, "mRegInfo");
				return info.thumb_pic != null;
			}
		});
	}

	@Test
	public void passwordLoginGoesToMain() throws Exception {
		String[] u = registerUser();
		NewLoginActivity a = open();
		// Switches to password mode, where the password field is used in place of the code.
		a.findViewById(R.id.phone_auth_code_login_tv_switch_login).performClick();
		type(a, R.id.phone_auth_code_login_et_phone, u[1]);
		type(a, R.id.phone_auth_code_login_et_psw, u[2]);
		a.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		waitForLocalUser(u[0]);
		assertEquals(u[0], IMKernel.getLocalUser());
	}

	@Test
	public void emptyPhoneIsRefused() throws Exception {
		NewLoginActivity a = open();
		a.findViewById(R.id.phone_auth_code_login_btn_send).performClick();
		// An empty phone is refused before any request, so the toast is read right away without
		// waiting.
		assertEquals(str(R.string.reg_toast_phone_none), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortPasswordIsRefused() throws Exception {
		NewLoginActivity a = open();
		a.findViewById(R.id.phone_auth_code_login_tv_switch_login).performClick();
		type(a, R.id.phone_auth_code_login_et_phone, newPhone());
		// "12345" has five characters; the length check refuses it on the spot, so no wait is
		// needed.
		type(a, R.id.phone_auth_code_login_et_psw, "12345");
		a.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		assertEquals(str(R.string.login_toast_pwd_length), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordIsRefusedByServer() throws Exception {
		String[] u = registerUser();
		NewLoginActivity a = open();
		a.findViewById(R.id.phone_auth_code_login_tv_switch_login).performClick();
		type(a, R.id.phone_auth_code_login_et_phone, u[1]);
		// Adding "x" keeps the length check passing while making the password differ from the
		// registered one.
		type(a, R.id.phone_auth_code_login_et_psw, u[2] + "x");
		a.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		// This message comes from the server's answer, so the test waits for it.
		waitForToast("Wrong phone number or password");
		assertNull(IMKernel.getLocalUser());
	}

	@Test
	public void codeSentToAnotherPhoneIsRefused() throws Exception {
		String[] u = registerUser();
		NewLoginActivity a = open();
		type(a, R.id.phone_auth_code_login_et_phone, u[1]);
		String code = sendCode(a, R.id.phone_auth_code_login_btn_send, u[1]);
		// The code was sent for u[1]; the phone field now holds a different, fresh number.
		type(a, R.id.phone_auth_code_login_et_phone, newPhone());
		type(a, R.id.phone_auth_code_login_et_code, code);
		a.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		waitForToast(str(R.string.reg_toast_phone_wrong));
		assertNull(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		String phone = newPhone();
		NewLoginActivity a = open();
		type(a, R.id.phone_auth_code_login_et_phone, phone);
		String code = sendCode(a, R.id.phone_auth_code_login_btn_send, phone);
		// Picks whichever fixed code differs from the one sent: if the sent code is 111111 it
		// types 222222, otherwise 111111.
		type(a, R.id.phone_auth_code_login_et_code, code.equals("111111") ? "222222" : "111111");
		a.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		waitForToast("Wrong verification code");
		assertNull(IMKernel.getLocalUser());
		assertNull(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
		// A refused code login for a new phone must leave no account for it on the server.
		assertTrue(sServer.userByPhone(phone) == null);
	}
}
