package com.garbenor.bfm.ui.account;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;

import stubserver.StubServer;

/**
 * Binding a phone after a third-party login (BindPhoneActivity, which only the third-party login opens,
 * and that login can't sign in here: started with the extras it gives, from /start/thirdparty's answer).
 */
public class BindPhoneActivityTest extends AppTest {

	@Test
	public void boundPhoneConnectsToImNowAndOnAPasswordLoginLater() throws Exception {
		// a third-party account without base info, as /start/thirdparty answers it
		String first = newPhone();
		api(null, "/start/getcode", "phone", first, "type", "1");
		api(null, "/start/verifycode", "phone", first, "verify_code", StubServer.smsCode(first));
		api(null, "/start/reg", "account", first, "token", "qq-" + first);
		JSONObject userdata = api(null, "/start/thirdparty", "token", "qq-" + first).getJSONObject("userdata");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
		i.putExtra("user", JsonParseUtils.buildObject(UserDetail.class, userdata));
		i.putExtra("pwd", userdata.getString("pwd"));
		BindPhoneActivity a = open(BindPhoneActivity.class, i);

		String phone = newPhone();
		type(a, R.id.et_code, askCode(a, phone));
		type(a, R.id.et_pwd, "newpass1");
		a.findViewById(R.id.btn_next).performClick();
		assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		String id = userdata.getString("id");
		assertEquals(id, IMKernel.getLocalUser());
		startIMService();

		// the profile completed, a later login with the bound phone and its password
		String pic = sServer.getUrlPrefix() + "/files/avatar.jpg";
		api(id, "/user/updata", "name", "Bound" + phone.substring(7), "sex", "1", "pic", pic);
		logout();
		assertEquals(id, loginAs(phone, "newpass1"));
	}
}
