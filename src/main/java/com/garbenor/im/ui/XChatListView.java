package com.garbenor.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.bfm.R;

/**
 * The message list of a chat screen. Its header asks to pull down for earlier messages: pulling
 * the list down at its top by more than the header's height plus getPullDownBeyondHeight() and
 * letting go calls the OnPullDownListener, which loads the page and calls endPullDown. A list
 * without earlier messages drops the header (removeHeaderView()).
 */
public class XChatListView extends ListView{

	public interface OnPullDownListener{
		public void onPullDown(XChatListView listView);
	}

	protected View			mHeaderView;
	protected TextView		mTextViewHeader;
	protected ProgressBar	mProgressBar;

	private OnPullDownListener mOnPullDownListener;
	private boolean	mLoading;
	private float	mDownY = -1;

	public XChatListView(Context context){
		super(context);
		init();
	}

	public XChatListView(Context context,AttributeSet attrs){
		super(context, attrs);
		init();
	}

	private void init(){
		LinearLayout header = new LinearLayout(getContext());
		header.setGravity(Gravity.CENTER);
		int padding = (int)(10 * getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		mProgressBar = new ProgressBar(getContext());
		mProgressBar.setVisibility(View.GONE);
		header.addView(mProgressBar, new LinearLayout.LayoutParams(padding * 2, padding * 2));
		mTextViewHeader = new TextView(getContext());
		mTextViewHeader.setText(R.string.imui_pull_down_load);
		header.addView(mTextViewHeader);
		mHeaderView = header;
		addHeaderView(mHeaderView, null, false);
	}

	public void setOnPullDownListener(OnPullDownListener listener){
		mOnPullDownListener = listener;
	}

	/** Extra distance beyond the header height the list must be pulled; may be negative. */
	protected int getPullDownBeyondHeight(){
		return 0;
	}

	public boolean hasHeaderView(){
		return mHeaderView != null;
	}

	/** Drops the pull-down header: there is nothing earlier to load. */
	public void removeHeaderView(){
		if(mHeaderView != null){
			removeHeaderView(mHeaderView);
			mHeaderView = null;
		}
	}

	/** Starts loading the earlier page, as when the list was pulled down. */
	public void startPullDown(){
		if(mLoading || mHeaderView == null || mOnPullDownListener == null){
			return;
		}
		mLoading = true;
		mProgressBar.setVisibility(View.VISIBLE);
		mTextViewHeader.setText(R.string.imui_loading);
		mOnPullDownListener.onPullDown(this);
	}

	public void endPullDown(){
		mLoading = false;
		if(mHeaderView != null){
			mProgressBar.setVisibility(View.GONE);
			mTextViewHeader.setText(R.string.imui_pull_down_load);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if(mDownY < 0 && getFirstVisiblePosition() == 0){
				mDownY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(mDownY >= 0 && mHeaderView != null && getFirstVisiblePosition() == 0
					&& ev.getY() - mDownY > mHeaderView.getHeight() + getPullDownBeyondHeight()){
				startPullDown();
			}
			mDownY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
