package com.garbenor.im.message.voice;

import android.media.MediaRecorder;

import java.io.File;

/**
 * Records a voice message from the microphone into an AMR file.
 */
public class VoiceRecorder {

	private MediaRecorder	mRecorder;
	private String			mFilePath;
	private long			mStartTime;

	/** Starts recording into the file; false when the microphone can't be used. */
	public boolean start(String filePath){
		stop();
		File dir = new File(filePath).getParentFile();
		if(dir != null && !dir.exists()){
			dir.mkdirs();
		}
		MediaRecorder r = new MediaRecorder();
		try{
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(filePath);
			r.prepare();
			r.start();
		}catch(Exception e){
			e.printStackTrace();
			r.release();
			return false;
		}
		mRecorder = r;
		mFilePath = filePath;
		mStartTime = System.currentTimeMillis();
		return true;
	}

	public boolean isRecording(){
		return mRecorder != null;
	}

	public String getFilePath(){
		return mFilePath;
	}

	/** Stops recording; the length in ms, 0 when nothing was recorded. */
	public long stop(){
		MediaRecorder r = mRecorder;
		if(r == null){
			return 0;
		}
		mRecorder = null;
		long ms = System.currentTimeMillis() - mStartTime;
		try{
			r.stop();
		}catch(Exception e){
			ms = 0;
		}finally{
			r.release();
		}
		return ms;
	}
}
