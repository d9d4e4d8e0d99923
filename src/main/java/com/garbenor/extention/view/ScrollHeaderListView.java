/*
 * ListView whose touch interception can be switched off or vetoed by a listener. When disabled it
 * never intercepts, leaving every gesture to the child views; when enabled, a listener returning
 * true for a down or move event also keeps the list from intercepting, and all other cases use
 * ListView's own decision.
 */
package com.garbenor.extention.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollHeaderListView extends ListView {
	
	public ScrollHeaderListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollHeaderListView(Context context) {
		super(context);
	}
	
	boolean mbTouchEnable = true;
	public void setInterceptTouchEnable(boolean b){
		mbTouchEnable = b;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b = false;
		if(mbTouchEnable){
			switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if(mOnInterceptTouchListener != null && mOnInterceptTouchListener.interceptTouchEvent(ev)){
					b = false;
				}else{
					b = super.onInterceptTouchEvent(ev);
				}
				
				
				break;
			// Up, cancel and other actions go straight to ListView's own logic without consulting
			// the listener.
			default:
				b = super.onInterceptTouchEvent(ev);
				break;
			
			}
		}
		return b;
	}
	
	
	OnInterceptTouchListener mOnInterceptTouchListener;
	
	public void setOnInterceptTouchListener(OnInterceptTouchListener listener){
		mOnInterceptTouchListener = listener;
	}
	
	public static interface OnInterceptTouchListener{
		public boolean interceptTouchEvent(MotionEvent ev);
	}
	
}
