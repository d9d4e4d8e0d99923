/*
 * The scroll callback turns the share of the first row scrolled off the top into an alpha from 0
 * to 255. setTitleAlpha applies that alpha to the title background and switches the title text,
 * back icon and mViewRight between their clear and solid looks at 128. The last alpha is kept so
 * onResume can apply it again.
 */
package com.garbenor.bfm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.common.PullToRefreshActivity;

/**
 * List screen whose title bar lies over the top of the list: clear with white icons while the
 * first row is in full view, turning solid with dark icons and the title as the row scrolls away.
 * Subclasses hand this to getListView().setOnScrollListener.
 */
public abstract class AlphaTitleActivity extends PullToRefreshActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Set by subclasses to the title's right-hand view; an ImageView has its icon swapped, a
	 * TextView its text colour.
	 */
	protected View mViewRight;

	/**
	 * -1 until an alpha has been applied.
	 */
	private int mTitleAlpha = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View title = mBaseScreen.getViewTitle();
		if (title != null) {
			// the content starts at the top, under the title bar
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			for (int index = 0; index < content.getChildCount(); ++index) {
				View child = content.getChildAt(index);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// Clearing the top margins puts every content child except the title bar at the
				// top of the screen, beneath the bar.
				if (child != title && lp instanceof ViewGroup.MarginLayoutParams) {
					((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
					child.setLayoutParams(lp);
				}
			}
			setTitleAlpha(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mTitleAlpha >= 0) {
			setTitleAlpha(mTitleAlpha);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		int alpha;
		View first = view.getChildAt(0);
		// Any later row at the top means the first row has scrolled away, so the bar is fully
		// solid.
		if (firstVisibleItem > 0) {
			alpha = 255;
		} else if (first == null || first.getHeight() == 0) {
			alpha = 0;
		} else {
			// Share of the first row above the list top, clamped to its height: a height of 400
			// with top -100 gives 255 * 100 / 400 = 63 in integer math.
			int top = Math.min(Math.max(-first.getTop(), 0), first.getHeight());
			alpha = 255 * top / first.getHeight();
		}
		// Skips the view updates when scrolling leaves the alpha unchanged.
		if (alpha != mTitleAlpha) {
			setTitleAlpha(alpha);
		}
	}

	protected void setTitleAlpha(int alpha) {
		View title = mBaseScreen.getViewTitle();
		if (title == null) {
			return;
		}
		mTitleAlpha = alpha;
		if (title.getBackground() != null) {
			// mutate keeps the alpha change on this background only, not on other views that share
			// the same drawable state.
			title.getBackground().mutate().setAlpha(alpha);
		}
		// Above 128 counts as solid: the title is shown and the icons are dark; otherwise the
		// title is hidden and the icons are white.
		boolean bSolid = alpha > 128;
		TextView tvTitle = mBaseScreen.getTextViewTitle();
		if (tvTitle != null) {
			tvTitle.setVisibility(bSolid ? View.VISIBLE : View.INVISIBLE);
		}
		View back = mBaseScreen.getButtonBack();
		if (back instanceof TextView) {
			((TextView) back).setCompoundDrawablesWithIntrinsicBounds(
					bSolid ? R.drawable.top_backicon : R.drawable.top_backicon_white, 0, 0, 0);
		}
		if (mViewRight instanceof ImageView) {
			((ImageView) mViewRight).setImageResource(bSolid ? R.drawable.top_more_black : R.drawable.top_more);
		} else if (mViewRight instanceof TextView) {
			((TextView) mViewRight).setTextColor(getResources().getColor(
					bSolid ? R.color.appshell_title_text : R.color.white));
		}
	}
}
