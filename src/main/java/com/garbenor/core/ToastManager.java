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

	public static synchronized ToastManager getInstance(Context context){
		if(sInstance == null){
			sInstance = new ToastManager(context.getApplicationContext());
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
