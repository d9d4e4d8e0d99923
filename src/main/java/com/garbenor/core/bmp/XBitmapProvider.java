package com.garbenor.core.bmp;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The shared image loader, set up with the default configuration on first use.
 */
public class XBitmapProvider {

	private static Context sContext;

	/** Must be called once, with the application, before the first getImageLoader. */
	public static void init(Context context){
		sContext = context;
	}

	public static synchronized ImageLoader getImageLoader(){
		ImageLoader loader = ImageLoader.getInstance();
		if(!loader.isInited()){
			loader.init(ImageLoaderConfiguration.createDefault(sContext));
		}
		return loader;
	}
}
