/*
 * Builds path strings for a video preview frame, a video storage folder and timestamp-named camera
 * images, reusing folder helpers inherited from FilePaths.
 */
package com.garbenor.bfm;

import android.os.Environment;

import com.garbenor.core.FilePaths;

import java.io.File;

public class BFMFilePaths extends FilePaths{
	
	/**视频在线录制的 预览帧*/
	public static String getVideoCaptureFilePath(){
		return getCameraVideoFolderPath()+"videocapture.png";
	}
	
	public static String getVideoStoragePath(){
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getPath()).append("/xzm/data").append(File.separator);
		sb.append("videos").append(File.separator);
		return sb.toString();
	}

	public static String getCameraSaveFilePathWithTime() {
		// A millisecond timestamp gives two captures taken in the same millisecond the same path,
		// so the second overwrites the first.
		return getCameraTempFolderPath()+System.currentTimeMillis()+".jpg";
	}
}
