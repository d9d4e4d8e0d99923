package com.garbenor.bfm.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.garbenor.common.PullToRefreshActivity;

/**
 * A detail screen whose list starts with a large picture or video: the title bar is clear over
 * it and fades in as the list scrolls it away. Subclasses give the list this activity as its
 * scroll listener.
 */
public abstract class AlphaTitleActivity extends PullToRefreshActivity implements AbsListView.OnScrollListener{

	protected View mViewRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleAlpha(0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(getViewTitle() == null){
			return;
		}
		int alpha = 255;
		if(firstVisibleItem == 0 && view.getChildCount() > 0){
			// clear while the first row shows in full, opaque once it has gone under the bar
			View first = view.getChildAt(0);
			int range = first.getHeight() - getViewTitle().getHeight();
			if(range > 0){
				alpha = Math.max(0, Math.min(255, -first.getTop() * 255 / range));
			}
		}
		setTitleAlpha(alpha);
	}

	private void setTitleAlpha(int alpha){
		View title = getViewTitle();
		if(title == null){
			return;
		}
		Drawable bg = title.getBackground();
		if(bg != null){
			// mutate() so other bars with the same background keep theirs
			bg.mutate().setAlpha(alpha);
		}
		if(getTextViewTitle() != null){
			getTextViewTitle().setVisibility(alpha > 128 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
