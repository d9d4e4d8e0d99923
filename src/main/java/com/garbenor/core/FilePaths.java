package com.garbenor.core;

import android.os.Environment;

import java.io.File;

/**
 * Fixed files and folders of the app on external storage. Folder paths end with a separator.
 */
public class FilePaths {

	private static String getRootPath(){
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "bfm" + File.separator;
	}

	/**
	 * The one file a chosen or cropped picture is written to.
	 */
	public static String getPictureChooseFilePath(){
		return getRootPath() + "picture" + File.separator + "choose.jpg";
	}

	public static String getCameraTempFolderPath(){
		return getRootPath() + "camera" + File.separator;
	}

	public static String getCameraVideoFolderPath(){
		return getRootPath() + "video" + File.separator;
	}

	public static String getQrcodeSavePath(String userId){
		return getRootPath() + "qrcode" + File.separator + userId + ".jpg";
	}
}
