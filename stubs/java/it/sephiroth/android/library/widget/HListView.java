/*
 * Stand-in for HListView of the HListView library: a horizontal list that lays out the
 * adapter's views left to right with a gap of the divider width, reuses row views, scrolls by
 * dragging and reports item clicks.
 */
package it.sephiroth.android.library.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

	private ListAdapter mAdapter;
	private int mDividerWidth;
	/** Left of the first child, relative to the left padding (0 or less once scrolled). */
	private int mFirstLeft;
	private final SparseArray<List<View>> mScrap = new SparseArray<List<View>>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mFirstPosition = 0;
			mFirstLeft = 0;
			requestLayout();
			invalidate();
		}
	};

	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mFirstPosition = 0;
		mFirstLeft = 0;
		mScrap.clear();
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/** The adapter's view for a position, reusing a scrapped view of the same type. */
	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		List<View> scrap = type >= 0 ? mScrap.get(type) : null;
		View convert = (scrap != null && !scrap.isEmpty()) ? scrap.remove(scrap.size() - 1) : null;
		View child = mAdapter.getView(position, convert, this);
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		} else if (!checkLayoutParams(lp)) {
			lp = generateLayoutParams(lp);
		}
		child.setLayoutParams(lp);
		return child;
	}

	private void recycle(View child, int position) {
		int type = mAdapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		List<View> scrap = mScrap.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mScrap.put(type, scrap);
		}
		scrap.add(child);
	}

	private void measureItem(View child, int availableWidth, int availableHeight) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int widthSpec;
		if (lp.width >= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		} else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && availableWidth > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int heightSpec;
		if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (availableHeight <= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int count = getCount();
		int paddingH = getPaddingLeft() + getPaddingRight();
		int paddingV = getPaddingTop() + getPaddingBottom();

		int width = widthSize;
		int height = heightSize;
		if (count > 0 && (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY)) {
			int availableHeight = heightMode == MeasureSpec.EXACTLY ? heightSize - paddingV : 0;
			int totalWidth = paddingH;
			int maxHeight = 0;
			int measured = widthMode == MeasureSpec.EXACTLY ? 1 : count;
			for (int i = 0; i < measured; i++) {
				View child = obtainView(i);
				measureItem(child, 0, availableHeight);
				totalWidth += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
				recycle(child, i);
			}
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(totalWidth, widthSize);
			} else if (widthMode == MeasureSpec.UNSPECIFIED) {
				width = totalWidth;
			}
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(maxHeight + paddingV, heightSize);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				height = maxHeight + paddingV;
			}
		} else if (count == 0) {
			if (widthMode != MeasureSpec.EXACTLY) {
				width = widthMode == MeasureSpec.AT_MOST ? Math.min(paddingH, widthSize) : paddingH;
			}
			if (heightMode != MeasureSpec.EXACTLY) {
				height = heightMode == MeasureSpec.AT_MOST ? Math.min(paddingV, heightSize) : paddingV;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	/** Lays the visible items out again from mFirstPosition / mFirstLeft. */
	private void layoutChildren() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			removeViewInLayout(child);
			if (mAdapter != null && mFirstPosition + i < mAdapter.getCount()) {
				recycle(child, mFirstPosition + i);
			}
		}
		int count = getCount();
		if (count == 0) {
			mFirstPosition = 0;
			mFirstLeft = 0;
			return;
		}
		if (mFirstPosition >= count) {
			mFirstPosition = count - 1;
			mFirstLeft = 0;
		}
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// twice at most: a gap after the last item shifts the row back once
		for (int pass = 0; pass < 2; pass++) {
			// fill the gap before the first item
			while (mFirstLeft > 0 && mFirstPosition > 0) {
				View child = obtainView(mFirstPosition - 1);
				measureItem(child, availableWidth, availableHeight);
				recycle(child, mFirstPosition - 1);
				mFirstPosition--;
				mFirstLeft -= child.getMeasuredWidth() + mDividerWidth;
			}
			if (mFirstPosition == 0 && mFirstLeft > 0) {
				mFirstLeft = 0;
			}
			fillRow(availableWidth, availableHeight);
			int last = mFirstPosition + getChildCount() - 1;
			int rightEdge = getWidth() - getPaddingRight();
			View lastChild = getChildAt(getChildCount() - 1);
			int gap = lastChild == null ? 0 : rightEdge - lastChild.getRight();
			if (pass == 0 && last == count - 1 && gap > 0 && (mFirstPosition > 0 || mFirstLeft < 0)) {
				for (int i = getChildCount() - 1; i >= 0; i--) {
					View child = getChildAt(i);
					removeViewInLayout(child);
					recycle(child, mFirstPosition + i);
				}
				mFirstLeft += gap;
			} else {
				break;
			}
		}
	}

	private void fillRow(int availableWidth, int availableHeight) {
		int count = getCount();
		int x = getPaddingLeft() + mFirstLeft;
		int top = getPaddingTop();
		int rightEdge = getWidth() - getPaddingRight();
		int pos = mFirstPosition;
		while (pos < count && (x < rightEdge || pos == mFirstPosition)) {
			View child = obtainView(pos);
			measureItem(child, availableWidth, availableHeight);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			int w = child.getMeasuredWidth();
			child.layout(x, top, x + w, top + child.getMeasuredHeight());
			x += w + mDividerWidth;
			pos++;
		}
		// drop the children that lie wholly left of the padding
		while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
			View first = getChildAt(0);
			removeViewInLayout(first);
			recycle(first, mFirstPosition);
			mFirstPosition++;
			mFirstLeft = getChildAt(0).getLeft() - getPaddingLeft();
		}
	}

	/** Moves the items by dx pixels (positive: to the right), within the ends of the list. */
	private void trackMotionScroll(int dx) {
		int count = getCount();
		if (count == 0 || dx == 0) {
			return;
		}
		View first = getChildAt(0);
		View last = getChildAt(getChildCount() - 1);
		int overScroll = 0;
		if (dx > 0 && mFirstPosition == 0 && first != null) {
			int room = getPaddingLeft() - first.getLeft();
			if (dx > room) {
				overScroll = dx - Math.max(room, 0);
				dx = Math.max(room, 0);
			}
		} else if (dx < 0 && last != null && mFirstPosition + getChildCount() == count) {
			int room = last.getRight() - (getWidth() - getPaddingRight());
			if (-dx > room) {
				overScroll = dx + Math.max(room, 0);
				dx = -Math.max(room, 0);
			}
		}
		if (overScroll != 0) {
			overScrollBy(-overScroll, 0, getScrollX(), getScrollY(), 0, 0, 0, 0, true);
		}
		if (dx != 0) {
			mFirstLeft += dx;
			layoutChildren();
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				trackMotionScroll((int) (ev.getX() - mLastX));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				int index = childIndexAt((int) ev.getX(), (int) ev.getY());
				if (index >= 0) {
					int position = mFirstPosition + index;
					performItemClick(getChildAt(index), position, mAdapter.getItemId(position));
				}
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private int childIndexAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}
}
