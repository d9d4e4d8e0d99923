/*
 * Drives a VideoRecorder through record, stop, retake and use, and redraws the state text and
 * three buttons from the recorder's state after each step. mVideoPath and mDuration are the shared
 * state: a duration of zero or more means a finished take whose file is at mVideoPath, and -1
 * means there is none. Recording stops on the Record button or when the activity pauses. Use
 * returns the file and its duration to the caller.
 */
package com.garbenor.bfm.ui.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XBaseActivity;

import java.io.File;
import java.io.IOException;

import device.camera.VideoRecorder;

/**
 * Video capture: records a video, then hands it back (RESULT_OK, the file URI as data, its
 * length in ms in EXTRA_DURATION) or records again.
 */
public class XCameraActivity extends XBaseActivity implements View.OnClickListener{

	public static final String EXTRA_DURATION = "duration";

	/**
	 * One recorder serves the whole life of the screen. updateViews and onPause both read its
	 * isRecording.
	 */
	private VideoRecorder mRecorder = new VideoRecorder();

	private TextView mTextViewState;
	private Button mButtonRecord;
	private Button mButtonRetake;
	private Button mButtonUse;

	private String mVideoPath;
	/**
	 * -1 means there is no usable take. stopRecord stores the recorder's result here.
	 */
	private long mDuration = -1;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.shoot_video;
		ba.mActivityLayoutId = R.layout.appcircle_xcamera;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTextViewState = (TextView) findViewById(R.id.appcircle_xcamera_state);
		mButtonRecord = (Button) findViewById(R.id.appcircle_xcamera_record);
		mButtonRetake = (Button) findViewById(R.id.appcircle_xcamera_retake);
		mButtonUse = (Button) findViewById(R.id.appcircle_xcamera_use);
		mButtonRecord.setOnClickListener(this);
		mButtonRetake.setOnClickListener(this);
		mButtonUse.setOnClickListener(this);
		updateViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground ends a running take. The take then keeps its duration and shows
		// as recorded.
		if (mRecorder.isRecording()) {
			stopRecord();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonRecord) {
			if (mRecorder.isRecording()) {
				stopRecord();
			} else {
				// Each take gets a new file named after the current time in ms. The duration is
				// reset first so that updateViews shows "recording" and not the earlier take.
				mVideoPath = FilePaths.getCameraVideoFolderPath() + System.currentTimeMillis() + ".mp4";
				mDuration = -1;
				mRecorder.start(mVideoPath);
				updateViews();
			}
		} else if (v == mButtonRetake) {
			// Retake is visible only after a finished take, so mVideoPath is set here. Resetting
			// both fields brings the Record button back.
			new File(mVideoPath).delete();
			mVideoPath = null;
			mDuration = -1;
			updateViews();
		} else if (v == mButtonUse) {
			Intent data = new Intent();
			// Use is visible only when recorded, so the file at mVideoPath is a finished take.
			data.setData(Uri.fromFile(new File(mVideoPath)));
			data.putExtra(EXTRA_DURATION, mDuration);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void stopRecord() {
		try {
			// A stop that throws is handled like a negative result: the path is dropped and the
			// no-camera toast shows.
			mDuration = mRecorder.stop();
		} catch (IOException e) {
			e.printStackTrace();
			mDuration = -1;
		}
		if (mDuration < 0) {
			mVideoPath = null;
			mToastManager.show(R.string.appcircle_xcamera_no_camera);
		}
		updateViews();
	}

	private void updateViews() {
		boolean recording = mRecorder.isRecording();
		// Recorded requires both no recording in progress and a duration of zero or more. A 4500
		// ms take shows as 4, because the integer division drops the fraction.
		boolean recorded = !recording && mDuration >= 0;
		if (recording) {
			mTextViewState.setText(R.string.appcircle_xcamera_recording);
		} else if (recorded) {
			mTextViewState.setText(getString(R.string.appcircle_xcamera_recorded, mDuration / 1000));
		} else {
			mTextViewState.setText(R.string.appcircle_xcamera_ready);
		}
		mButtonRecord.setText(recording ? R.string.appcircle_xcamera_stop : R.string.appcircle_xcamera_start);
		// Record and the Retake/Use pair never show together; Record disappears once a take
		// exists.
		mButtonRecord.setVisibility(recorded ? View.GONE : View.VISIBLE);
		mButtonRetake.setVisibility(recorded ? View.VISIBLE : View.GONE);
		mButtonUse.setVisibility(recorded ? View.VISIBLE : View.GONE);
	}
}
