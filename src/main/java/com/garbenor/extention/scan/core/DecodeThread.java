/*
 * Runs a looper thread that decodes camera preview frames with a ZXing MultiFormatReader and
 * reports each attempt to ScanActivityHandler. The constructor turns the wanted formats, character
 * set and result-point callback into decode hints; run then builds the DecodeHandler on this
 * thread and releases anyone waiting in getHandler. Frames arrive as xui_scan_decode messages and
 * are cut to the scan rectangle by CameraManager; an xui_scan_quit message ends the loop and with
 * it the thread.
 */
package com.garbenor.extention.scan.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garbenor.bfm.R;
import com.garbenor.extention.scan.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, one at a time, and reports to ScanActivityHandler.
 */
final class DecodeThread extends Thread {

	private final ScanActivityHandler mScanHandler;

	private final Hashtable<DecodeHintType, Object> mHints = new Hashtable<DecodeHintType, Object>();

	/**
	 * Opened once run has created mHandler, so callers never see it before it exists.
	 */
	private final CountDownLatch mHandlerInitLatch = new CountDownLatch(1);

	private Handler mHandler;

	DecodeThread(ScanActivityHandler scanHandler, Vector<BarcodeFormat> decodeFormats,
			String characterSet, ResultPointCallback resultPointCallback) {
		mScanHandler = scanHandler;
		// without formats every format is tried
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			mHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			mHints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		mHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			// Blocks callers until the thread has started and built its handler; if interrupted
			// first, mHandler may still be null.
			mHandlerInitLatch.await();
		} catch (InterruptedException e) {
			// goes on
		}
		return mHandler;
	}

	@Override
	public void run() {
		// Must come before the handler is created, since the handler binds to this thread's
		// looper.
		Looper.prepare();
		mHandler = new DecodeHandler(mScanHandler, mHints);
		mHandlerInitLatch.countDown();
		Looper.loop();
	}

	private static final class DecodeHandler extends Handler {

		private final ScanActivityHandler mScanHandler;

		private final MultiFormatReader mReader = new MultiFormatReader();

		DecodeHandler(ScanActivityHandler scanHandler, Hashtable<DecodeHintType, Object> hints) {
			mScanHandler = scanHandler;
			mReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.xui_scan_decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} else if (message.what == R.id.xui_scan_quit) {
				Looper.myLooper().quit();
			}
		}

		private void decode(byte[] data, int width, int height) {
			Result result = null;
			// Needs CameraManager.init to have run first; arg1 and arg2 are the frame's width and
			// height.
			PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				result = mReader.decodeWithState(bitmap);
			} catch (ReaderException e) {
				// nothing found in this frame
			} finally {
				// Clears the reader's state after every frame, whether or not a code was found.
				mReader.reset();
			}
			if (result != null) {
				Message message = Message.obtain(mScanHandler, R.id.xui_scan_decode_succeeded, result);
				Bundle bundle = new Bundle();
				// The success message also carries a thumbnail of the scanned area under
				// BARCODE_BITMAP.
				bundle.putParcelable(ScanActivityHandler.BARCODE_BITMAP, Bitmap.createBitmap(
						source.renderThumbnail(), source.getThumbnailWidth(), source.getThumbnailHeight(),
						Bitmap.Config.ARGB_8888));
				message.setData(bundle);
				message.sendToTarget();
			} else {
				// Every frame gets an answer, so the scan side learns of misses too.
				Message.obtain(mScanHandler, R.id.xui_scan_decode_failed).sendToTarget();
			}
		}
	}
}
