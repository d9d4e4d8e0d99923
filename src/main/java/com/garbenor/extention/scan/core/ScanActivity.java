/*
 * Base screen for barcode scanning. It opens the camera once a preview surface exists, hands
 * decoding to a ScanActivityHandler, and passes each non-empty decoded text to the subclass's
 * onHandleResultString. The camera opens in onResume if the surface already exists, otherwise in
 * surfaceCreated. onPause stops the handler and closes the camera, so each resume reopens it.
 * mLastResult holds the latest decode, and restartPreviewAfterDelay acts only while it is set.
 */
package com.garbenor.extention.scan.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.garbenor.bfm.R;
import com.garbenor.common.SoundPlayManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.extention.scan.camera.CameraManager;
import com.garbenor.extention.scan.view.ViewfinderView;

import java.io.IOException;

public abstract class ScanActivity extends XBaseActivity implements
		ScanActivityInterface, SurfaceHolder.Callback {

	public static final float BEEP_VOLUME = 0.10f;

	protected boolean mPlayBeepSound = true;

	/**
	 * True from surfaceCreated until surfaceDestroyed; it stops the camera from being opened a
	 * second time for the same surface.
	 */
	protected boolean mHasSurface;

	protected ViewfinderView mViewfinderView;

	protected ScanActivityHandler mScanActivityHandler;
	
	private Result mLastResult;
	
	protected InactivityTimer mInactivityTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CameraManager must be set up before initCamera or onPause call get().
		CameraManager.init(getApplication());
		mViewfinderView = ((ViewfinderView) findViewById(R.id.viewfinderView));
		onSetViewfinderView(mViewfinderView);
		mHasSurface = false;
		mInactivityTimer = new InactivityTimer(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.scan_activity_title;
		attribute.mActivityLayoutId = R.layout.activity_scan;
	}
	
	protected void onSetViewfinderView(ViewfinderView viewfinderView){
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the last result makes restart requests ignored until a new decode arrives.
		mLastResult = null;
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.svPreview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (mHasSurface) {
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mScanActivityHandler != null) {
			mScanActivityHandler.quitSynchronously();
			// Set to null so that the next initCamera builds a fresh handler.
			mScanActivityHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		mInactivityTimer.shutdown();
		super.onDestroy();
	}
	
	protected void initCamera(SurfaceHolder surfaceHolder) {
		// On open failure (camera busy or not allowed) the user is told and the method returns
		// without a handler, so no decoding starts.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			mToastManager.show(R.string.scan_camera_fail);
			return;
		} catch (RuntimeException e) {
			mToastManager.show(R.string.scan_camera_fail);
			return;
		}
		if (mScanActivityHandler == null) {
			mScanActivityHandler = new ScanActivityHandler(this, null, null);
		}
	}
	
	protected void restartPreview() {
		restartPreviewAfterDelay(0L);
	}
	
	protected void restartPreviewAfterDelay(long delayMS) {
		// With no handled result there is nothing to restart, so the call does nothing.
		if(mLastResult != null){
			if (mScanActivityHandler != null) {
				mScanActivityHandler.sendEmptyMessageDelayed(R.id.restart_preview,
						delayMS);
			}
			resetStatusView();
		}
	}
	
	protected void resetStatusView() {
		mViewfinderView.setVisibility(View.VISIBLE);
		mLastResult = null;
	}
	
	@Override
	public ScanActivityHandler getScanActivityHandler() {
		return mScanActivityHandler;
	}
	
	@Override
	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}
	
	@Override
	public void onHandleDecode(Result rawResult, Bitmap barcode) {
		// Stored first so that a later restart request can act on this result.
		mLastResult = rawResult;
		mInactivityTimer.onActivity();
		if(mPlayBeepSound){
			SoundPlayManager.playSound(R.raw.beep);
		}

		String result = rawResult.getText();
		// Empty text shows a failure toast and never reaches the subclass.
		if(TextUtils.isEmpty(result)){
			mToastManager.show(R.string.scan_result_fail);
		}else{
			onHandleResultString(result);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next resume waits for surfaceCreated instead of using the old surface.
		mHasSurface = false;
	}
	
	protected abstract void onHandleResultString(String result);
}
