/*
 * Plays the camera's decoder by handing results straight to XScanActivity.onHandleDecode. A url
 * from the stub server should open WebViewActivity, whose WebView client turns a tel: link into a
 * dial intent. Plain text should start nothing and show a dialog instead.
 */
package com.garbenor.bfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.webkit.WebView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/** Scanning a QR code and the web page it opens. The test plays the camera's decoder. */
public class ScanWebViewTest extends AppTest {

	@Test
	public void scannedUrlOpensTheWebPageWhoseTelLinkDials() throws Exception {
		XScanActivity scan = Robolectric.buildActivity(XScanActivity.class).setup().get();
		String url = sServer.getUrlPrefix() + "/page/about";
		// The Result has no raw bytes or result points, and null is passed as the second argument.
		scan.onHandleDecode(new Result(url, null, null, BarcodeFormat.QR_CODE), null);
		Intent i = waitForStarted(scan);
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		WebView wv = (WebView) web.findViewById(R.id.wv);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// Calling shouldOverrideUrlLoading directly stands in for the user tapping a tel: link on
		// the page.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:4001234567");
		Intent dial = waitForStarted(web);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
	}

	@Test
	public void scannedTextIsShownNotOpened() throws Exception {
		XScanActivity scan = Robolectric.buildActivity(XScanActivity.class).setup().get();
		// Text that is not a url must start no activity; the dialog showing is checked instead.
		scan.onHandleDecode(new Result("hello there", null, null, BarcodeFormat.QR_CODE), null);
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
	}
}
