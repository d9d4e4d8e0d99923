/*
 * Runs a decode loop on the main thread between CameraManager and a DecodeThread. Each preview
 * frame goes to the decode thread's handler, and that thread's failed or succeeded reply comes
 * back here. A failed reply requests another frame; a succeeded reply passes the Result and an
 * optional bitmap to ScanActivityInterface. mState gates restarts and autofocus, so
 * restart_preview only starts a new cycle after a result. quitSynchronously stops the preview and
 * the decode thread and drops any replies still queued.
 */
package com.garbenor.extention.scan.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbenor.bfm.R;
import com.garbenor.extention.scan.camera.CameraManager;
import com.garbenor.extention.scan.view.ViewfinderResultPointCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * Runs the scan loop on the main thread: asks the camera for a frame, lets the decode thread
 * try it, and either asks for the next frame or hands the result to the screen. R.id
 * .restart_preview starts scanning again after a result.
 */
public final class ScanActivityHandler extends Handler {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	private static final int STATE_PREVIEW = 0;
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_DONE = 2;

	private final ScanActivityInterface mActivity;

	private final DecodeThread mDecodeThread;

	private int mState;

	public ScanActivityHandler(ScanActivityInterface activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		mActivity = activity;
		mDecodeThread = new DecodeThread(this, decodeFormats, characterSet,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		mDecodeThread.start();
		// Set to SUCCESS first so the restartPreviewAndDecode call below passes its state check
		// and requests the first frame.
		mState = STATE_SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		// Autofocus re-requests itself only while previewing, so the cycle stops after a result or
		// on quit.
		if (message.what == R.id.xui_scan_auto_focus) {
			if (mState == STATE_PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.xui_scan_auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.xui_scan_decode_succeeded) {
			mState = STATE_SUCCESS;
			Bundle bundle = message.getData();
			// The bitmap is optional; a message without data gives null.
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
			mActivity.onHandleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.xui_scan_decode_failed) {
			// next frame
			mState = STATE_PREVIEW;
			CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.xui_scan_decode);
		}
	}

	public void quitSynchronously() {
		// DONE comes before the teardown, so later autofocus messages no longer request focus and
		// restart_preview cannot begin a new cycle.
		mState = STATE_DONE;
		CameraManager.get().stopPreview();
		Message.obtain(mDecodeThread.getHandler(), R.id.xui_scan_quit).sendToTarget();
		try {
			// Waits at most 500 ms for the decode thread to handle the quit message; an interrupt
			// is ignored and teardown goes on.
			mDecodeThread.join(500L);
		} catch (InterruptedException e) {
			// goes on
		}
		// Drops replies the decode thread posted before quitting, so the screen gets no decode
		// callback after shutdown.
		removeMessages(R.id.xui_scan_decode_succeeded);
		removeMessages(R.id.xui_scan_decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Acts only after a result or at start; while a frame is being decoded, restart does
		// nothing.
		if (mState == STATE_SUCCESS) {
			mState = STATE_PREVIEW;
			CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.xui_scan_decode);
			CameraManager.get().requestAutoFocus(this, R.id.xui_scan_auto_focus);
			if (mActivity.getViewfinderView() != null) {
				mActivity.getViewfinderView().drawViewfinder();
			}
		}
	}
}
