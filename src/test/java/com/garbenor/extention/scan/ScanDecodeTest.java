/*
 * Drives ScanActivity's decoding with Robolectric's shadow camera. After setup the test reports
 * the preview surface itself, which must create the scan handler. It then reads the camera out of
 * CameraManager's private mCamera field to learn the preview size and to feed frames through the
 * shadow's preview callback. A blank frame must give no result, while a frame with a QR code drawn
 * into its luminance plane must decode and reach onHandleResultString. Pausing the activity must
 * drop the handler again.
 */
package com.garbenor.extention.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.extention.scan.camera.CameraManager;
import com.garbenor.extention.scan.core.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class ScanDecodeTest {

	public static class TestScanActivity extends ScanActivity {
		/**
		 * Last decoded text handed to the activity, or null while nothing has decoded.
		 */
		String mText;

		@Override
		protected void onHandleResultString(String result) {
			mText = result;
		}
	}

	/** The scan screen opens the camera; a blank frame asks for the next one, a QR code frame decodes to its text. */
	@Test
	public void scanScreenDecodesAFrame() throws Exception {
		ActivityController<TestScanActivity> controller = Robolectric.buildActivity(TestScanActivity.class).setup();
		TestScanActivity activity = controller.get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.svPreview);
		// the system reports the preview surface
		activity.surfaceCreated(preview.getHolder());
		assertNotNull(activity.getScanActivityHandler());

		// mCamera is private, so reflection is the only way to reach the open camera from here.
		Field f = CameraManager.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;

		// Sized as a YUV 4:2:0 frame: a luminance plane of width times height bytes, followed by
		// half that many chroma bytes.
		byte[] blank = new byte[width * height * 3 / 2];
		Arrays.fill(blank, (byte) 0xff);
		shadowOf(camera).invokePreviewCallback(blank);
		// Waits one second; a blank frame must leave the result null.
		waitForDecode(activity, 1000);
		assertNull(activity.mText);

		byte[] frame = blank.clone();
		// The code covers a third of the shorter side and is centred; for a 640x480 preview, side
		// is 160, left is (640-160)/2 = 240 and top is (480-160)/2 = 160.
		int side = Math.min(width, height) / 3;
		BitMatrix qr = new QRCodeWriter().encode("scan me", BarcodeFormat.QR_CODE, side, side);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < side; ++y) {
			for (int x = 0; x < side; ++x) {
				if (qr.get(x, y)) {
					// Dark modules are written as 0 into the row-major luminance plane only; the
					// chroma bytes keep the blank values.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding a real code is allowed up to five seconds.
		waitForDecode(activity, 5000);
		assertEquals("scan me", activity.mText);

		controller.pause();
		assertNull(activity.getScanActivityHandler());
		controller.destroy();
	}

	private void waitForDecode(TestScanActivity activity, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Polls every 20 ms and idles the main looper each round, so work posted to the main
		// thread runs, until text arrives or the time runs out.
		while (activity.mText == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
