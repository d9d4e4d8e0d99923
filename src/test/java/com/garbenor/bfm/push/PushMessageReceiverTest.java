package com.garbenor.bfm.push;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.garbenor.bfm.AppTest;

/**
 * Push: logging in starts push work (the push stand-in records it); a chat message pushed while
 * the app is in the background becomes a status-bar notification. The test plays the push service's
 * broadcast.
 */
public class PushMessageReceiverTest extends AppTest {

	@Test
	public void pushedChatMessageIsNotified() throws Exception {
		String me = loginNewUser();
		assertTrue(PushManager.isWorkingForTest());
		Context app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		push.putExtra("message_string", "<message from=\"10001@im.example/phone\" to=\"" + me
				+ "@im.example\" type=\"chat\" nick=\"Amy\"><body>hello</body></message>");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(PushMessageReceiver.NOTIFICATION_ID);
		assertNotNull("notification", n);
		assertTrue(String.valueOf(n.tickerText), String.valueOf(n.tickerText).contains("Amy"));
	}
}
