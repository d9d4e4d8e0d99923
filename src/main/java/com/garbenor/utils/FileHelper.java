package com.garbenor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

	/**
	 * Makes the folder of a file path (a path ending with a separator is a folder itself).
	 * True when the folder exists afterwards.
	 */
	public static boolean checkOrCreateDirectory(String path){
		File dir = path.endsWith(File.separator) ? new File(path) : new File(path).getParentFile();
		if(dir == null){
			return false;
		}
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Copies src to dst. A failed copy throws.
	 */
	public static void copyFile(String dst,String src){
		InputStream is = null;
		OutputStream os = null;
		try{
			is = new FileInputStream(src);
			os = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while((n = is.read(buf)) != -1){
				os.write(buf, 0, n);
			}
		}catch(IOException e){
			throw new RuntimeException(e);
		}finally{
			close(is);
			close(os);
		}
	}

	public static void deleteFile(String path){
		File f = new File(path);
		if(f.exists()){
			f.delete();
		}
	}

	public static boolean isFileExists(String path){
		return new File(path).exists();
	}

	public static boolean saveBitmapToFile(String path,Bitmap bmp){
		return saveBitmapToFile(path, bmp, 80);
	}

	/**
	 * Writes bmp as a JPEG (PNG for a .png path). False when there is no bitmap or the write
	 * fails.
	 */
	public static boolean saveBitmapToFile(String path,Bitmap bmp,int quality){
		if(bmp == null){
			return false;
		}
		checkOrCreateDirectory(path);
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		OutputStream os = null;
		try{
			os = new FileOutputStream(path);
			return bmp.compress(format, quality, os);
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}finally{
			close(os);
		}
	}

	private static void close(java.io.Closeable c){
		if(c != null){
			try{
				c.close();
			}catch(IOException e){
			}
		}
	}
}
