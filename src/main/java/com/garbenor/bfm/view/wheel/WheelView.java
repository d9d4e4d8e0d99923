/*
 * Draws an unattached LinearLayout of adapter item views and turns touch into two pieces of state:
 * mCurrentItem, the index at rest in the centre band, and mScrollingOffset, the pixels left over.
 * The GestureDetector feeds drag distances into doScroll, which turns whole rows into item
 * changes; a fling runs a Scroller that a posted task polls every frame, passing its deltas to the
 * same doScroll. When a fling ends or the finger lifts, justify starts a second, short scroll that
 * rolls the nearest row into the band. Row height comes from the first built child and is cached
 * until a data change or a new measure clears it.
 */
package com.garbenor.bfm.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garbenor.bfm.R;
import com.garbenor.bfm.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: the adapter's items scroll past a centre band, and the item that comes
 * to rest in the band is the current one. Dragging or flinging moves the wheel; each change of the
 * current item is reported to the changing listeners.
 */
public class WheelView extends View {

	/**
	 * Number of rows the height is measured for.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds of the snap that justify starts.
	 */
	private static final int JUSTIFY_DURATION = 300;
	/**
	 * Delay between animation frames, about sixty a second.
	 */
	private static final int FRAME_DELAY = 16;

	private WheelViewAdapter mViewAdapter;
	/**
	 * Stays within 0 to count - 1; 0 while the adapter is empty or missing.
	 */
	private int mCurrentItem;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;

	/** Pixels the items are moved down from the rest position of the current item. */
	private int mScrollingOffset;
	/**
	 * 0 means not yet known; getItemHeight then builds and measures rows to find it.
	 */
	private int mItemHeight;

	/** The item views in range, laid out top to bottom; it is drawn, never attached. */
	private final LinearLayout mItemsLayout;
	/**
	 * Adapter index of the layout's first child; onDraw uses it to place the current item's row.
	 */
	private int mFirstItem;
	/**
	 * Views taken out of the layout on each rebuild, handed back to the adapter as convertView.
	 */
	private final LinkedList<View> mRecycledItems = new LinkedList<View>();

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private final GestureDetector mGestureDetector;
	private final Scroller mScroller;
	/**
	 * Frames pass only the change in the scroller's Y to doScroll; both fling and snap start their
	 * scroller at 0, so this is reset to 0 before each.
	 */
	private int mLastScrollY;
	private boolean mIsAnimating;
	/**
	 * Tells whether the running scroll is the final snap, which just ends, or a fling, which is
	 * followed by a snap.
	 */
	private boolean mIsJustifying;

	private final Paint mLinePaint = new Paint();
	private final Paint mBandPaint = new Paint();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// New data may bring rows of another height, so the cached height is dropped; an index
			// past the end is clamped, e.g. 7 with 3 items becomes 2, and the listeners are not
			// told.
			mItemHeight = 0;
			int count = getItemsCount();
			if (mCurrentItem >= count) {
				mCurrentItem = Math.max(0, count - 1);
				mScrollingOffset = 0;
			}
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mAnimationTask = new Runnable() {
		@Override
		public void run() {
			onAnimationFrame();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any fling or snap so the finger takes over at the current offset.
				stopAnimation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new, so the negation is positive when
				// the finger moves down, and the items move down with it.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				// The scroller's bounds are left wide open; the wheel's first and last item are
				// enforced by doScroll and onAnimationFrame.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				startAnimation(false);
				return true;
			}
		});
		// With long press on, the detector sends no more scroll events once a long press fires, so
		// a finger held still before dragging would not move the wheel.
		mGestureDetector.setIsLongpressEnabled(false);
		mLinePaint.setColor(getResources().getColor(R.color.appview_wheel_line));
		// At least 1 px thick on low-density screens.
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		mBandPaint.setColor(getResources().getColor(R.color.appview_wheel_band));
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return mVisibleItems;
	}

	public WheelViewAdapter getViewAdapter() {
		return mViewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Only the adapter in use keeps this wheel's observer; the built and recycled views are
		// dropped because they belong to the old adapter.
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = adapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		mItemsLayout.removeAllViews();
		mRecycledItems.clear();
		mItemHeight = 0;
		mScrollingOffset = 0;
		// a shorter list keeps the current item inside it, without telling the listeners
		int count = getItemsCount();
		if (mCurrentItem >= count) {
			mCurrentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Moves straight to the item; the changing listeners hear of it when it differs from the
	 * current one. An index outside the adapter is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (index < 0 || index >= count) {
			return;
		}
		// Stops any fling or snap, which would otherwise move the wheel off the new item, and
		// clears the offset so the item rests exactly in the band.
		stopAnimation();
		mScrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		// Iterates over a copy so a listener may remove itself during the callback.
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	/**
	 * Moves the items by delta pixels (down when positive). Each whole item passed changes the
	 * current item; the wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		if (count == 0 || itemHeight == 0) {
			mScrollingOffset = 0;
			return;
		}
		// Integer division turns whole rows into item steps and truncates toward zero: with rows
		// of 40, item 5, offset 10 and delta 75, offset 85 gives 2 steps, item 3 and 5 px left;
		// offset -50 gives -1 step, item 6 and -10 px left.
		int offset = mScrollingOffset + delta;
		int steps = offset / itemHeight;
		int pos = mCurrentItem - steps;
		// Past an end the steps are cut to those possible: item 1 with offset 100 and rows of 40
		// gives 2 steps to -1, cut to 1 step, item 0 and 60 px left, which the next check drops.
		if (pos < 0) {
			steps = mCurrentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = mCurrentItem - (count - 1);
			pos = count - 1;
		}
		offset -= steps * itemHeight;
		// No row lies above the first item or below the last, so an offset that would show empty
		// space there is dropped.
		if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
			offset = 0;
		}
		mScrollingOffset = offset;
		// Once the wheel scrolls, parents such as a scroll view stop intercepting touches so the
		// drag stays with the wheel.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		changeCurrentItem(pos);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel swallows touches and does nothing.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		boolean handled = mGestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// On release the wheel snaps, unless a fling already started in this event, which snaps
		// when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mIsAnimating) {
			justify();
		}
		return handled || action == MotionEvent.ACTION_UP;
	}

	/** Rolls the nearest item into the centre band. */
	private void justify() {
		int itemHeight = getItemHeight();
		// Already aligned: only the animation flags need clearing.
		if (mScrollingOffset == 0 || itemHeight == 0) {
			mIsAnimating = false;
			mIsJustifying = false;
			return;
		}
		int distance = -mScrollingOffset;
		if (mScrollingOffset > itemHeight / 2) {
			distance = itemHeight - mScrollingOffset;
		} else if (mScrollingOffset < -itemHeight / 2) {
			distance = -itemHeight - mScrollingOffset;
		}
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		startAnimation(true);
	}

	private void startAnimation(boolean justifying) {
		mIsAnimating = true;
		mIsJustifying = justifying;
		// Removing the task first keeps only one frame task queued.
		removeCallbacks(mAnimationTask);
		postDelayed(mAnimationTask, FRAME_DELAY);
	}

	private void stopAnimation() {
		removeCallbacks(mAnimationTask);
		mScroller.forceFinished(true);
		mIsAnimating = false;
		mIsJustifying = false;
	}

	/**
	 * Each frame reads the scroller and hands doScroll only the pixels moved since the last frame.
	 */
	private void onAnimationFrame() {
		boolean more = mScroller.computeScrollOffset();
		int y = mScroller.getCurrY();
		int delta = y - mLastScrollY;
		mLastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		// a fling that has reached an end of the wheel stops there
		int count = getItemsCount();
		// When doScroll has pinned the wheel to its first or last item, the rest of a fling would
		// be lost, so the fling ends here and the snap follows.
		boolean atEnd = mScrollingOffset == 0 && (mCurrentItem == 0 || mCurrentItem == count - 1);
		if (!mIsJustifying && atEnd && delta != 0) {
			more = false;
			mScroller.forceFinished(true);
		}
		if (more) {
			postDelayed(mAnimationTask, FRAME_DELAY);
		} else if (!mIsJustifying) {
			justify();
		} else {
			// When the snap ends the offset is set to 0 so the item rests exactly in the band.
			mScrollingOffset = 0;
			mIsAnimating = false;
			mIsJustifying = false;
			invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes any pending frame task once the view leaves its window.
		stopAnimation();
	}

	/** Fills the items layout with the views of the items around the current one. */
	private void buildItems() {
		// Children go to the recycle list in reverse order and are taken back from the front.
		for (int i = mItemsLayout.getChildCount() - 1; i >= 0; i--) {
			mRecycledItems.add(mItemsLayout.getChildAt(i));
		}
		mItemsLayout.removeAllViews();
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// One row more than half the visible count on each side, so rows partly scrolled in are
		// drawn: 5 visible with item 10 of 30 gives items 7 to 13, and item 0 gives 0 to 3.
		int half = mVisibleItems / 2 + 1;
		mFirstItem = Math.max(0, mCurrentItem - half);
		int last = Math.min(count - 1, mCurrentItem + half);
		for (int i = mFirstItem; i <= last; i++) {
			View convert = mRecycledItems.isEmpty() ? null : mRecycledItems.removeFirst();
			View item = mViewAdapter.getItem(i, convert, mItemsLayout);
			// Rows without their own layout params span the width and wrap their height.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			mItemsLayout.addView(item);
		}
	}

	/**
	 * Exact width when one is known, otherwise unspecified so the layout takes its widest row;
	 * height is never limited. It is laid out at the origin because it is drawn by translating the
	 * canvas, never attached.
	 */
	private void measureItems(int width) {
		mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
	}

	/**
	 * The first child's height is taken for every row, so scrolling, snapping and drawing all
	 * treat each row as that tall.
	 */
	private int getItemHeight() {
		if (mItemHeight != 0) {
			return mItemHeight;
		}
		if (mItemsLayout.getChildCount() == 0) {
			buildItems();
			measureItems(getWidth());
		}
		if (mItemsLayout.getChildCount() > 0) {
			mItemHeight = mItemsLayout.getChildAt(0).getMeasuredHeight();
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		buildItems();
		// Width 0 makes measureItems measure without a width limit, giving the rows' natural
		// width.
		measureItems(widthMode == MeasureSpec.EXACTLY ? widthSize : 0);
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: mItemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// Clears the cache so the height is read from the rows just measured.
		mItemHeight = 0;
		// Rows of 40 px with 5 visible and no padding ask for 200 px.
		int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		// The band is one row tall and centred vertically in the whole view.
		int bandTop = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, bandTop, getWidth(), bandTop + itemHeight, mBandPaint);
		if (getItemsCount() > 0) {
			buildItems();
			measureItems(getWidth());
			canvas.save();
			// Rows outside the padded content area are cut off.
			canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
			// Shifts the layout up by the rows before the current one so that row lands on the
			// band, then adds the offset: band top 80, first item 3, current 5, rows of 40 and
			// offset 10 give 80 + 10 - 80 = 10, placing the current row at 90.
			canvas.translate(0, bandTop + mScrollingOffset - (mCurrentItem - mFirstItem) * itemHeight);
			mItemsLayout.draw(canvas);
			canvas.restore();
		}
		// Drawn after the rows, so the band lines sit over them.
		canvas.drawLine(0, bandTop, getWidth(), bandTop, mLinePaint);
		canvas.drawLine(0, bandTop + itemHeight, getWidth(), bandTop + itemHeight, mLinePaint);
	}
}
