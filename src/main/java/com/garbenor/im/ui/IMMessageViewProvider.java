package com.garbenor.im.ui;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.im.XMessage;

/**
 * Draws the messages it accepts in the message list of a chat screen; each provider is one view
 * type of the IMMessageAdapter. Clicks on parts of a row go to the OnViewClickListener (the chat
 * screen) with the message and the id of the clicked view.
 */
public abstract class IMMessageViewProvider {

	public interface OnViewClickListener{
		public void onViewClicked(XMessage message,int viewId);

		public boolean onViewLongClicked(XMessage message,int viewId);
	}

	private static IMMessageViewProviderFactory sFactory;

	private OnViewClickListener mOnViewClickListener;

	/** The adapter the provider was added to. */
	protected IMMessageAdapter mAdapter;

	public static void setIMMessageViewProviderFactory(IMMessageViewProviderFactory factory){
		sFactory = factory;
	}

	public static IMMessageViewProviderFactory getIMMessageViewProviderFactory(){
		return sFactory;
	}

	public abstract boolean acceptHandle(XMessage message);

	public abstract View getView(XMessage message,View convertView,ViewGroup parent);

	public void setOnViewClickListener(OnViewClickListener listener){
		mOnViewClickListener = listener;
	}

	public OnViewClickListener getOnViewClickListener(){
		return mOnViewClickListener;
	}

	void setAdapter(IMMessageAdapter adapter){
		mAdapter = adapter;
	}
}
