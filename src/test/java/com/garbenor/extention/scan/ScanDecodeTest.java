package com.garbenor.extention.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.garbenor.extention.scan.camera.CameraManager;
import com.garbenor.extention.scan.core.ScanActivityHandler;
import com.garbenor.extention.scan.core.ScanActivityInterface;
import com.garbenor.extention.scan.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

@RunWith(RobolectricTestRunner.class)
public class ScanDecodeTest {

	private Result mResult;

	/** A preview frame holding a QR code decodes to its text; a blank frame asks for the next one. */
	@Test
	public void decodesAFrameFromTheCamera() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final ViewfinderView viewfinder = new ViewfinderView(app, null);
		ScanActivityInterface screen = new ScanActivityInterface() {
			@Override
			public ScanActivityHandler getScanActivityHandler() {
				return null;
			}

			@Override
			public ViewfinderView getViewfinderView() {
				return viewfinder;
			}

			@Override
			public void onHandleDecode(Result rawResult, Bitmap barcode) {
				mResult = rawResult;
			}
		};
		CameraManager.init(app);
		CameraManager.get().openDriver(new SurfaceView(app).getHolder());
		ScanActivityHandler handler = new ScanActivityHandler(screen, null, null);

		Field f = CameraManager.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;

		byte[] blank = new byte[width * height * 3 / 2];
		Arrays.fill(blank, (byte) 0xff);
		shadowOf(camera).invokePreviewCallback(blank);
		waitForDecode(1000);
		assertNull(mResult);

		byte[] frame = blank.clone();
		int side = Math.min(width, height) / 3;
		BitMatrix qr = new QRCodeWriter().encode("scan me", BarcodeFormat.QR_CODE, side, side);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		for (int y = 0; y < side; ++y) {
			for (int x = 0; x < side; ++x) {
				if (qr.get(x, y)) {
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		waitForDecode(5000);
		assertNotNull(mResult);
		assertEquals("scan me", mResult.getText());

		handler.quitSynchronously();
		CameraManager.get().closeDriver();
	}

	private void waitForDecode(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (mResult == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
