/*
 * Drives the hot-ranking screen's banner ads against the stub server sServer. tapAd finds an ad
 * image by its Advertisment tag, clicks it, builds the XWebViewActivity from the started intent
 * and reports the page as loaded. The coin test checks four things: the first open pays the ad's
 * coins, a red-packet screen follows after a delay, a second open only shows the already-got text,
 * and the page's pay link leads to an order whose payment adds 600 coins. The favourite test opens
 * the title-bar share sheet and checks that the server stored the ad as a favourite.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.RedpacketsActivity;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.bfm.ui.rank.RankActivity;

import stubserver.Store;

/** An ad page opened from the hot ranking's banner: its coins, its web recharge, its favourite. */
public class AdWebViewTest extends AppTest {

	/** Taps the banner ad with that id; returns the ad page the app opens. */
	private static XWebViewActivity tapAd(final RankActivity hot, final String id) throws Exception {
		// A one-element array lets the anonymous Callable hand the found view back to this method
		// after waitFor returns.
		final ImageView[] ad = new ImageView[1];
		// The ad may not be in the view tree at once, so the whole decor view is searched again on
		// each poll.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return (ad[0] = findAd(hot.getWindow().getDecorView(), id)) != null;
			}
		});
		assertNotNull("banner ad " + id, ad[0]);
		// Forgetting earlier started screens first means waitForStarted returns the intent from
		// this click.
		forgetStartedScreens();
		ad[0].performClick();
		Intent i = waitForStarted(hot);
		assertEquals(XWebViewActivity.class.getName(), i.getComponent().getClassName());
		XWebViewActivity page = Robolectric.buildActivity(XWebViewActivity.class, i).setup().get();
		// Robolectric's WebView loads nothing: report the ad's page as loaded
		WebView wv = (WebView) page.findViewById(R.id.wv);
		// Confirms the page asked its WebView for the url the intent carried in the "url" extra.
		assertEquals(i.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, i.getStringExtra("url"));
		return page;
	}

	/**
	 * Depth-first search that returns the first ImageView whose tag is an Advertisment with this
	 * id. Children are visited in index order. Returns null when nothing in the subtree matches.
	 */
	private static ImageView findAd(View v, String id) {
		if (v instanceof ImageView && v.getTag() instanceof Advertisment
				&& id.equals(((Advertisment) v.getTag()).getId())) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = findAd(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void moneyAdPaysOnFirstClickOnly() throws Exception {
		final String me = loginNewUser();
		// The ad is posted with 8 coins. The balance is read after posting, so only the ad's
		// payout can change it.
		String id = sServer.postAd("Coin ad", "Eight coins for a look.", 8);
		long before = sServer.user(me).yMoney;
		RankActivity hot = Robolectric.buildActivity(RankActivity.class).setup().get();

		XWebViewActivity page = tapAd(hot, id);
		// One open adds exactly the ad's 8 coins to the server balance.
		assertEquals(before + 8, sServer.user(me).yMoney);
		// 2100 ms of simulated time lets the page's delayed step run. It starts RedpacketsActivity
		// marked as an ad, with the amount as the text "8".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent red = shadowOf(page).getNextStartedActivity();
		assertEquals(RedpacketsActivity.class.getName(), red.getComponent().getClassName());
		assertTrue(red.getBooleanExtra("is_ad", false));
		assertEquals("8", red.getStringExtra("ad_money"));

		// Opening the same ad again must not pay: the dialog shows the already-got string and the
		// balance stays at before + 8.
		XWebViewActivity again = tapAd(hot, id);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				again.getString(R.string.redpacket_geted)));
		assertEquals(before + 8, sServer.user(me).yMoney);

		// the page's pay link files a web recharge of 6 yuan; once paid, its 600 coins come in
		WebView wv = (WebView) again.findViewById(R.id.wv);
		// The link is fed straight to the WebView client. waitFor polls until the server holds an
		// unpaid order for this user. Marking that order paid must add 600 coins, giving before +
		// 8 + 600.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "bfmpay://alipay/6");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sServer.lastUnpaidOrder(me) != null;
			}
		});
		assertTrue(sServer.markOrderPaid(sServer.lastUnpaidOrder(me)));
		assertEquals(before + 8 + 600, sServer.user(me).yMoney);
	}

	@Test
	public void shareSheetAddsAdToFavourites() throws Exception {
		String me = loginNewUser();
		// The ad pays 0 coins, so opening it here leaves the balance alone.
		String id = sServer.postAd("Fav ad", "Keep me.", 0);
		XWebViewActivity page = tapAd(Robolectric.buildActivity(RankActivity.class).setup().get(), id);
		((View) ReflectionHelpers.getField(page, "mViewTitleRight")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_fav).performClick();
		final String done = page.getString(R.string.fav_successful);
		// The favourite request finishes later, so the test polls until the latest toast is the
		// success text.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(done, ShadowToast.getTextOfLatestToast());
		Store.Fav fav = sServer.user(me).favs.get(0);
		// The server records this favourite with type "2" and the ad's id as its dataId.
		assertEquals("2", fav.type);
		assertEquals(id, fav.dataId);
	}
}
