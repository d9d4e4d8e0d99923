/*
 * Logs in a new user, posts a notice worth 5 coins on the stub server and opens the notice list.
 * It taps the first notice row and builds the lite web page that the tap starts. The test passes
 * when the user's server balance grows by exactly 5 and, 2100 ms later, a dialog shows the coin
 * message for "5".
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.im.NoticeListActivity;

/** Reading an official notice: the first read pays its coins. */
public class NoticeWebViewTest extends AppTest {

	@Test
	public void firstReadOfNoticePaysCoins() throws Exception {
		loginNewUser();
		// The phone number stored under "httpuser" at login is the key for looking this user up on
		// the server.
		final String phone = com.garbenor.core.SharedPreferenceDefine.getStringValue("httpuser", null);
		final long before = sServer.userByPhone(phone).yMoney;
		sServer.postNotice("Welcome", "Five coins for reading this.", 5);

		NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		final ListView lv = findList(list.getWindow().getDecorView());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list is ready once the adapter holds at least one row beyond the header
				// views.
				return lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount();
			}
		});
		// Adapter positions count the header views, so the first notice sits at the header count;
		// with one header it is position 1.
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		Intent i = waitForStarted(list);
		assertEquals(XLiteWebViewActivity.class.getName(), i.getComponent().getClassName());

		XLiteWebViewActivity page = Robolectric.buildActivity(XLiteWebViewActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sServer.userByPhone(phone).yMoney == before + 5;
			}
		});
		assertEquals(before + 5, sServer.userByPhone(phone).yMoney);
		// 2100 ms of simulated time lets the page's delayed coin dialog appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		View shown = findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				page.getString(R.string.msg_yunbi_get, "5"));
		assertEquals(true, shown != null);
	}
}
