package com.garbenor.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one Toast, so a new message replaces the one on screen.
 */
public class ToastManager {
	private static ToastManager sInstance;

	private final Context mContext;
	private Toast mToast;

	/**
	 * The one instance of the running application.
	 */
	public static synchronized ToastManager getInstance(Context context){
		Context app = context.getApplicationContext();
		if(sInstance == null || sInstance.mContext != app){
			sInstance = new ToastManager(app);
		}
		return sInstance;
	}

	private ToastManager(Context context){
		mContext = context;
	}

	public void show(int resId){
		show(mContext.getString(resId));
	}

	public void show(String text){
		if(mToast == null){
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(text);
		}
		mToast.show();
	}
}
