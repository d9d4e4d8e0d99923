/*
 * Tests registration. registerUser's full path must leave an account on the server with its id,
 * sex "1" and city "Shanghai", and log IM in as that id. A name containing the restricted word
 * "official" must start no screen and create no account. A five-character password is refused by
 * the length toast. A phone that is already registered gets the server's refusal, and its stored
 * SMS code stays the same.
 */
package com.garbenor.bfm.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.im.IMKernel;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Registering (RegActivity, then FillBaseInfoActivity), the sensitive words the base-info
 * screen loads, and the register checks.
 */
public class RegTest extends AppTest {

	@Test
	public void registerWithCodeThenFillBaseInfoLogsIn() throws Exception {
		String[] u = registerUser();
		// loginAs returns the id it logged in as; it must be the id registerUser created.
		String id = loginAs(u[1], u[2]);
		assertEquals(u[0], id);
		Store.User held = sServer.userByPhone(u[1]);
		assertEquals(id, held.id);
		assertEquals("1", held.sex);
		assertEquals("Shanghai", held.city);
		assertEquals(id, IMKernel.getLocalUser());
	}

	@Test
	public void restrictedWordInNameIsRefused() throws Exception {
		String phone = newPhone();
		final FillBaseInfoActivity fill = registerUpToBaseInfo(phone);
		type(fill, R.id.phone_auth_code_login_fill_info_et_name, "official Bob");
		type(fill, R.id.phone_auth_code_login_fill_info_et_city, "Shanghai");
		fill.findViewById(R.id.phone_auth_code_login_fill_info_ll_male).performClick();
		fill.findViewById(R.id.phone_auth_code_login_fill_info_btn_commit).performClick();
		// There is no event to wait for when nothing happens, so settle gives any request time to
		// end before the checks.
		settle(1000);
		assertNull(shadowOf(fill).getNextStartedActivity());
		// No account exists for the phone, so the commit never reached registration.
		assertNull(sServer.userByPhone(phone));
	}

	@Test
	public void shortPasswordIsRefused() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.et_phone, newPhone());
		type(reg, R.id.et_pwd, "12345");
		type(reg, R.id.et_code, "123456");
		reg.findViewById(R.id.btn_next).performClick();
		assertEquals(reg.getString(R.string.login_toast_pwd_length), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void registeredPhoneGetsNoCode() throws Exception {
		final String[] u = registerUser();
		// The code held before the tap; finding it unchanged afterwards shows that no new code was
		// sent.
		final String code = StubServer.smsCode(u[1]);
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.et_phone, u[1]);
		reg.findViewById(R.id.btn_code).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "This phone number is already registered".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("This phone number is already registered", ShadowToast.getTextOfLatestToast());
		assertEquals(code, StubServer.smsCode(u[1]));
	}
}
