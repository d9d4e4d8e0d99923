package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class WaveScrollView extends ScrollView {
	public WaveScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WaveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaveScrollView(Context context) {
		super(context);
	}
	


	public interface OnScrollListener{
		void onScroll(int y);
	}

	private OnScrollListener onScrollListener;
	
	/**
	 * After the finger lifts, this re-sends itself every 20 ms (a frame or more, so a fling has
	 * moved) while scrollY keeps changing, as in a fling. The listener hears each polled
	 * position. Polling stops at the first unchanged value, and that final value is still
	 * reported.
	 */
	private Handler handler = new Handler(){


		@Override
		public void handleMessage(Message msg) {
			int scrollY = getScrollY();
			if(lastScrollY != scrollY){
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 20);
			}
			
			if(onScrollListener != null){
				onScrollListener.onScroll(scrollY);
			}

		}
		
	};
	

	private int lastScrollY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Baseline so that ACTION_MOVE reports only real changes in scroll.
			lastScrollY = getScrollY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(onScrollListener != null){
				handler.sendMessageDelayed(handler.obtainMessage(), 20);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int scrolly = getScrollY();
			if(lastScrollY != scrolly){
				lastScrollY = scrolly;
				if(onScrollListener != null){
					onScrollListener.onScroll(lastScrollY);
				}
			}
			break;
		}
		
		return super.onTouchEvent(ev);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	
}
