/*
 * Wraps a subclass-created view in a FrameLayout and lets the user drag it past its start or end
 * edge. This layout scrolls by the drag distance divided by FRICTION. onInterceptTouchEvent
 * decides when a drag begins, onTouchEvent feeds the moves to pullEvent, and release hands the
 * offset to the subclass through setState(WAVEING). setState is where every state change becomes
 * one of the abstract onWaveView callbacks, and SmoothScrollRunnable drives every animated return,
 * reporting its end through an OnSmoothScrollFinishedListener. Each scroll offset on the active
 * axis is forwarded to a WaveValueListener from onScrollChanged.
 */
package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.ViewCompat;
import com.garbenor.bfm.R;

/**
 * Subclasses supply the wave view and decide, through isReadyForPullWaveStart and
 * isReadyForPullWaveEnd, when the wrapped content sits at an edge where a pull may begin; this
 * class owns all touch tracking and scrolling.
 */
public abstract class PullToWaveBase<T extends View> extends LinearLayout {

	/** 平滑滚动 过程 与时间的 Interpolator, 默认的 */
	private Interpolator mScrollAnimationInterpolator;

	/** 平滑滚动时间 */
	private int SMOOTH_SCROLL_DURATION_MS = 200;

	/** 状态字段 */
	final String STATE_STATE = "ptr_state";
	final String STATE_MODE = "ptr_mode";
	final String STATE_CURRENT_MODE = "ptr_current_mode";
	final String STATE_SCROLLING_REFRESHING_ENABLED = "ptr_disable_scrolling";
	final String STATE_SUPER = "ptr_super";

	/** 状态枚举 */
	// Member Variables
	private Mode mWaveMode = Mode.BOTH;
	/**
	 * Direction that pullEvent uses to pick the sign of the offset; set from mWaveMode in init and
	 * switched per drag while mWaveMode is BOTH.
	 */
	private Mode mCurrentMode;
	
	private Orientation orientation = Orientation.VERTICAL;
	/**
	 * Divisor between finger travel and scroll offset, and between view size and the scroll limit;
	 * at 3.5 a 70 px drag scrolls 20 px. The styleable attribute at index 5 can override it.
	 */
	private float FRICTION = 3.5f;

	/** View */
	// Views
	private T mWaveView;
	private FrameLayout mWaveViewWrapper;
	/**
	 * state
	 */
	private State mState;
	/** 刷新时, 拖动会反弹 */
	private boolean mScrollWhileWaveingEnable = true;

	/** 是否启用OverScroll滚动, 默认开启 */
	private boolean mOverScrollEnabled = true;

	/** 平滑滚动 */
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

	/**
	 * The initial fields hold the down or drag-start point, the last fields hold the latest
	 * sampled point, and mIsBeingDragged says whether this view owns the current gesture.
	 */
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	private float mInitialMotionX;
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;

	/**
	 * When true, every dispatched event clears any child request that ancestors not intercept, so
	 * the parents of this view can still take the gesture.
	 */
	protected boolean allowInterceptTouchEvent = false;

	public PullToWaveBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToWaveBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public PullToWaveBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle written by onSaveInstanceState is unpacked; keys absent from it read as 0
		// or false and go through the enums' mapIntToValue. Any other Parcelable goes to the
		// superclass, and an exception from it is printed rather than thrown.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			mWaveMode = Mode.mapIntToValue(bundle.getInt(STATE_MODE, 0));
			mCurrentMode = Mode.mapIntToValue(bundle.getInt(STATE_CURRENT_MODE, 0));
			mScrollWhileWaveingEnable = bundle.getBoolean(STATE_SCROLLING_REFRESHING_ENABLED, false);

			super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));

			State viewState = State.mapIntToValue(bundle.getInt(STATE_STATE, 0));
			// A view saved mid-wave is not resumed; RESET clears the drag flag and animates the
			// offset back to zero, ending in NORMAL.
			if (viewState == State.WAVEING || viewState == State.MANUAL_WAVEING) {
				setState(State.RESET);
			}
		} else {
			try {
				super.onRestoreInstanceState(state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 存储当前状态
	 */
	@Override
	protected final Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();

		// Fields that are still null are left out, so on restore they read as the int 0.
		if (null != mState) {
			bundle.putInt(STATE_STATE, mState.getIntValue());
		}
		if (null != mWaveMode) {
			bundle.putInt(STATE_MODE, mWaveMode.getIntValue());
		}
		if (null != mCurrentMode) {
			bundle.putInt(STATE_CURRENT_MODE, mCurrentMode.getIntValue());
		}
		bundle.putBoolean(STATE_SCROLLING_REFRESHING_ENABLED, mScrollWhileWaveingEnable);
		bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState());

		return bundle;
	}

	@SuppressLint("Recycle") 
	protected void init(Context context, AttributeSet attrs) {
		// Reads the PullWave attributes by index, creates and attaches the wave view, then sets
		// the layout orientation from the scroll direction. createWaveView runs before index 4 is
		// read, so during that call getPullToWaneScrollDirection still returns the field's earlier
		// value.
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullWave);

		// 滚动模式（上下左右）
		if (a.hasValue(0)) {
			mWaveMode = Mode.mapIntToValue(a.getInteger(0, 0));
		}

		// 拖动系数
		if (a.hasValue(5)) {
			FRICTION = a.getFloat(5, FRICTION);
		}

		mWaveView = createWaveView(context, attrs);
		addRefreshableView(context, mWaveView);

		// 滚动方向
		if (a.hasValue(4)) {
			orientation = Orientation.mapIntToValue(a.getInteger(4,
					Orientation.VERTICAL.getIntValue()));
		}

		switch (getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			setOrientation(LinearLayout.HORIZONTAL);
			break;
		case VERTICAL:
		default:
			setOrientation(LinearLayout.VERTICAL);
			break;
		}

		setGravity(Gravity.CENTER);

		if (a.hasValue(1)) {
			mScrollWhileWaveingEnable = a.getBoolean(1, false);
		}
		if (a.hasValue(2)) {
			mOverScrollEnabled = a.getBoolean(2, false);
		}
		if (a.hasValue(3)) {
			SMOOTH_SCROLL_DURATION_MS = a.getInt(3, SMOOTH_SCROLL_DURATION_MS);
		}

		a.recycle();

		// BOTH is narrowed to WAVE_START as the starting direction; onInterceptTouchEvent switches
		// it per drag.
		mCurrentMode = (mWaveMode != Mode.BOTH) ? mWaveMode : Mode.WAVE_START;

	}

	/**
	 * Uses super.addView because this class routes its own addView overloads into the wave view;
	 * going through them here would put the wrapper inside its own child.
	 */
	private void addRefreshableView(Context context, T refreshableView) {
		mWaveViewWrapper = new FrameLayout(context);
		mWaveViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		super.addView(mWaveViewWrapper, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * Returns whether OverScroll is enabled for this view and the wrapped
	 * view.
	 * 
	 * @return true if OverScroll is enabled, otherwise false.
	 */
	public final boolean isPullToWaveOverScrollEnabled() {
		// Needs API 9 or higher and the mOverScrollEnabled flag, and through
		// isAndroidOverScrollEnabled also API 16 or higher with a wave view whose overscroll mode
		// is not OVER_SCROLL_NEVER.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && mOverScrollEnabled
				&& isAndroidOverScrollEnabled(mWaveView);
	}

	/**
	 * @return The View which is currently wrapped
	 */
	public final T getWaveView() {
		return mWaveView;
	}

	/**
	 * Get the mode that this view is currently able to wave with. If the Mode
	 * is DISABLED, then wave is disabled.
	 * 
	 * @return The Current Mode
	 */
	public final Mode getMode() {
		return mWaveMode;
	}

	/**
	 * @return The UI View State.
	 */
	public final State getState() {
		return mState;
	}

	private WaveValueListener waveValueListener;

	public void setWaveValueListener(WaveValueListener listener) {
		this.waveValueListener = listener;
	}

	public void setWaveOrientation(Orientation direction) {
		// The scroll axis and the LinearLayout orientation change together; an offset already
		// applied on the old axis is left as it is.
		orientation = direction;
		switch (getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			setOrientation(LinearLayout.HORIZONTAL);
			break;
		case VERTICAL:
		default:
			setOrientation(LinearLayout.VERTICAL);
			break;
		}
	}

	@Override
	public void addView(View child) {
		// Child views, including those inflated from XML, go inside the wave view rather than
		// beside it; a wave view that is not a ViewGroup makes every overload throw
		// UnsupportedOperationException.
		T refreshableView = getWaveView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child);
		} else {
			throw new UnsupportedOperationException("mWaveView View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public void addView(View child, int index) {
		T refreshableView = getWaveView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index);
		} else {
			throw new UnsupportedOperationException("mWaveView View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public void addView(View child, int width, int height) {
		T refreshableView = getWaveView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, width, height);
		} else {
			throw new UnsupportedOperationException("mWaveView View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		T refreshableView = getWaveView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, params);
		} else {
			throw new UnsupportedOperationException("mWaveView View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		T refreshableView = getWaveView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("mWaveView View is not a ViewGroup so can't addView");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (allowInterceptTouchEvent) {
			requestDisallowInterceptTouchEvent(false);
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A DISABLED mode passes every event through, and while delayWaveToNormal is animating
		// every event is taken so touches cannot break the bounce.
		if (!isPullToWaveEnabled()) {
			return false;
		}
		
		if (isDelayWaveToNormal) {
			return true;
		}

		final int action = event.getAction();

		// Up or cancel always ends a drag and is never stolen.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}

		// Once a drag is running, every later event goes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}

		// Touching the view while it waves freezes it: the animation stops and STOP is reported
		// with the frozen offset. The same down event then reaches onTouchEvent, which resumes
		// dragging from that offset.
		if (action == MotionEvent.ACTION_DOWN && mScrollWhileWaveingEnable && isWaveing()) {
			// 通知 stop
			if (null != mCurrentSmoothScrollRunnable) {
				mCurrentSmoothScrollRunnable.stop();
			}
			setState(State.STOP, getScrollValue());
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE: {

			// 当前能否下拉 或者
			// 当前能否上拉
			boolean isPullToReady = isReadyForPull();
			boolean isStopState = isStoping();
			if (isPullToReady || isStopState) {
				final float y = event.getY(), x = event.getX();
				// 判断在滑动的方向上是否移动
				// 判断在其它方向上是否移动
				final float diff, oppositeDiff;
				final float absDiff;

				// Move events do not update the last point until a drag begins, so diff is the
				// distance from the down point. For a vertical pull with a slop of 8, moving 12 px
				// down and 5 px sideways starts a WAVE_START drag if isReadyForPullWaveStart
				// holds; 12 down and 15 sideways does not.
				switch (getPullToWaneScrollDirection()) {
				case HORIZONTAL:
					diff = x - mLastMotionX;
					oppositeDiff = y - mLastMotionY;
					break;
				case VERTICAL:
				default:
					diff = y - mLastMotionY;
					oppositeDiff = x - mLastMotionX;
					break;
				}
				absDiff = Math.abs(diff);

				if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
					if (mWaveMode.waveFromStart() && diff >= 1f && isReadyForPullWaveStart()) {
						// The start point moves to the current position so the offset grows from
						// zero instead of jumping by the slop distance.
						mLastMotionY = mInitialMotionY = y;
						mLastMotionX = mInitialMotionX = x;
						mIsBeingDragged = true;
						if (mWaveMode == Mode.BOTH) {
							mCurrentMode = Mode.WAVE_START;
						}
					} else if (mWaveMode.waveFromEnd() && diff <= -1f && isReadyForPullWaveEnd()) {
						mLastMotionY = mInitialMotionY = y;
						mLastMotionX = mInitialMotionX = x;
						mIsBeingDragged = true;
						if (mWaveMode == Mode.BOTH) {
							mCurrentMode = Mode.WAVE_END;
						}
					}
				}
			}
			// 如果能，就拦截，不能就不拦截
			return mIsBeingDragged;
		}
		case MotionEvent.ACTION_DOWN: {
			// Records the down point that later moves are measured from.
			mLastMotionY = mInitialMotionY = event.getY();
			mLastMotionX = mInitialMotionX = event.getX();
			mIsBeingDragged = false;
			break;
		}
		}
		// 如果能，就拦截，不能就不拦截
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		if (!isPullToWaveEnabled()) {
			return false;
		}

		if (isDelayWaveToNormal) {
			return true;
		}
		// 对于上下左右边缘 忽略
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			if (mIsBeingDragged) {
				// Only the last point moves; the initial point stays fixed so pullEvent computes
				// the total offset of the drag.
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				// 拖动
				pullEvent();
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_DOWN: {

			// Claiming the down event keeps the following moves coming to this view when no child
			// consumed the touch.
			if (isReadyForPull() || isStoping()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = mInitialMotionX = event.getX();

				// From STOP the drag resumes at once, with no slop check.
				if (isStoping()) {

					// 设置拖动状态
					mIsBeingDragged = true;
					// 按当前滚动偏移推算拖动起点
					int scrollValue = getScrollValue();
					switch (getPullToWaneScrollDirection()) {
					case HORIZONTAL:
						// Restarting a drag from STOP: the start point is set to the touch point
						// plus the current offset times FRICTION. For example, offset -40 and touch
						// y 300 give an initial y of 160. The first move then yields round((160 -
						// 300) / FRICTION), which is -40 at 3.5.
						mInitialMotionX = scrollValue * FRICTION + mLastMotionX;
						break;
					case VERTICAL:
					default:
						mInitialMotionY = scrollValue * FRICTION + mLastMotionY;
						break;
					}
				}

				return true;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// Release hands the offset to the subclass via WAVEING; if onWaveViewWaveing returns
			// false, setState animates back to zero.
			if (mIsBeingDragged) {
				mIsBeingDragged = false;

				setState(State.WAVEING, mCurrentMode, getScrollValue());

				return true;
			}
			break;
		}
		}

		return false;
	}

	public void setState(State state, final Object... objs) {
		// The varargs must match the state: NORMAL and STOP need an Integer offset, while
		// PULL_TO_NORMAL and WAVEING need a Mode and then an Integer. A missing argument throws
		// ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException. RESET,
		// MANUAL_WAVEING and the default case ignore the arguments and animate to zero;
		// OVERSCROLLING only records the state.
		mState = state;


		switch (mState) {
		case RESET:
			mIsBeingDragged = false;
			waveToNormal();
			break;
		case NORMAL:
			onWaveViewNormal((Integer) objs[0]);
			break;
		case PULL_TO_NORMAL:
			onWaveViewDrag((Mode) objs[0], (Integer) objs[1]);
			break;
		case STOP:
			onWaveViewStop((Integer) objs[0]);
			break;
		case WAVEING:
			if (!onWaveViewWaveing((Mode) objs[0], (Integer) objs[1])) {
				waveToNormal();
			}
			break;
		case MANUAL_WAVEING:
			waveToNormal();
			break;
		case OVERSCROLLING:
			break;
		default:
			waveToNormal();
			break;
		}
	}

	private void waveToNormal() {
		// Animates to offset 0 and then reports NORMAL; if the offset is already 0, smoothScrollTo
		// calls the listener at once, so NORMAL is set synchronously.
		smoothScrollTo(0, new OnSmoothScrollFinishedListener() {
			@Override
			public void onSmoothScrollFinished() {
				PullToWaveBase.this.setState(State.NORMAL, getScrollValue());
			}

		});
	}
	
	private boolean isDelayWaveToNormal = false;
	/**
	 * Bounces the view in two legs: a linear one from the current offset to startwhere, then,
	 * after delay ms, one back to zero with the regular interpolator. Each leg takes a third of
	 * the scroll duration, 66 ms for the default 200 because of integer division. The flag makes
	 * touch handling swallow events until the second leg ends and NORMAL is set.
	 */
	public void delayWaveToNormal(final int startwhere,final long delay) {
		isDelayWaveToNormal = true;
		
		mScrollAnimationInterpolator = new LinearInterpolator();
		smoothScrollTo(getScrollValue(), startwhere, getPullToRefreshScrollDuration()/3,0, new OnSmoothScrollFinishedListener() {

			@Override
			public void onSmoothScrollFinished() {
				// Clearing the field makes the next smoothScrollTo fetch
				// getScrollAnimationInterpolator again instead of keeping the linear one.
				mScrollAnimationInterpolator = null;
				smoothScrollTo(startwhere, 0, getPullToRefreshScrollDuration()/3,delay, new OnSmoothScrollFinishedListener() {

					@Override
					public void onSmoothScrollFinished() {
						isDelayWaveToNormal = false;
						setState(State.NORMAL, getScrollValue());
					}
				});
			}
		});
	}

	/**
	 * Offset on the active axis; pullEvent makes it negative for pulls from the start and positive
	 * for pulls from the end.
	 */
	private int getScrollValue() {
		int scrollValue;
		switch (getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			scrollValue = getScrollX();
			break;
		case VERTICAL:
		default:
			scrollValue = getScrollY();
			break;
		}

		return scrollValue;
	}

	private void pullEvent() {
		final int newScrollValue;
		final float initialMotionValue, lastMotionValue;

		switch (getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			initialMotionValue = mInitialMotionX;
			lastMotionValue = mLastMotionX;
			break;
		case VERTICAL:
		default:
			initialMotionValue = mInitialMotionY;
			lastMotionValue = mLastMotionY;
			break;
		}

		// WAVE_START keeps only drags toward the end of the axis, giving zero or negative offsets;
		// WAVE_END keeps only the opposite, and a drag back past the start point pins the offset
		// at 0. WAVE_START with an initial y of 100 and a last y of 275 gives round(-175 / 3.5) =
		// -50; WAVE_END with 400 and 330 gives 20.
		switch (mCurrentMode) {
		case WAVE_END:
			newScrollValue = Math.round(Math.max(initialMotionValue - lastMotionValue, 0) / FRICTION);
			break;
		case WAVE_START:
		default:
			newScrollValue = Math.round(Math.min(initialMotionValue - lastMotionValue, 0) / FRICTION);
			break;
		}

		// Only the displayed offset is clamped; the subclass receives the unclamped value through
		// PULL_TO_NORMAL.
		setHeaderScroll(newScrollValue);

		setState(State.PULL_TO_NORMAL, mCurrentMode, newScrollValue);
	}

	private boolean isReadyForPull() {
		// DISABLED and any other value return false.
		switch (mWaveMode) {
		case WAVE_START:
			return isReadyForPullWaveStart();
		case WAVE_END:
			return isReadyForPullWaveEnd();
		case BOTH:
			return isReadyForPullWaveEnd() || isReadyForPullWaveStart();
		default:
			return false;
		}
	}

	public boolean isPullToWaveEnabled() {
		return mWaveMode.permitsPullToWave();
	}

	/**
	 * 返回当前是否处于停止状态
	 * 
	 * @return
	 */
	private boolean isStoping() {
		// mState is null until the first setState call, so a fresh view counts as neither stopped
		// nor waving.
		return mState != null && mState.getIntValue() == State.STOP.getIntValue();
	}

	/**
	 * 返回当前是否在波动中
	 * 
	 * @return
	 */
	private boolean isWaveing() {
		return mState != null && (mState.getIntValue() == State.WAVEING.getIntValue() || mState.getIntValue() == State.MANUAL_WAVEING.getIntValue());
	}

	private int getMaximumPullScroll() {

		// Pull limit in either direction, scaled like the drag: a 700 px tall vertical view allows
		// offsets from -200 to 200 at 3.5. Before layout the size is 0, so every pull is clamped
		// to zero.
		switch (getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			return Math.round(getWidth() / FRICTION);
		case VERTICAL:
		default:
			return Math.round(getHeight() / FRICTION);
		}
	}

	/**
	 * Smooth Scroll to position using the default duration.
	 * 
	 * @param scrollValue
	 *            - Position to scroll to
	 */
	private void smoothScrollTo(int scrollValue) {
		// Uses the default duration with no delay and no listener.
		smoothScrollTo(scrollValue, getPullToRefreshScrollDuration(),0, null);
	}

	/**
	 * Smooth Scroll to position using the default duration.
	 * 
	 * @param scrollValue
	 *            - Position to scroll to
	 * @param listener
	 *            - Listener for scroll
	 */
	private void smoothScrollTo(int scrollValue, OnSmoothScrollFinishedListener listener) {
		smoothScrollTo(scrollValue, getPullToRefreshScrollDuration(),0, listener);
	}

	/**
	 * Smooth Scroll between two positions using the default duration.
	 * 
	 * @param startscrollValue
	 *            - Position to scroll from
	 * @param endscrollValue
	 *            - Position to scroll to
	 */
	private void smoothScroll(int startscrollValue,int endscrollValue) {
		smoothScrollTo(startscrollValue, endscrollValue, getPullToRefreshScrollDuration(),0, null);
	}
	
	/**
	 * Animates from the given offset to zero rather than from the current scroll position.
	 */
	public void smoothScroll(int startscrollValue) {
		smoothScroll(startscrollValue, 0);
	}

	/**
	 * Smooth Scroll from the current position.
	 * 
	 * @param scrollValue
	 *            - Position to scroll to
	 * @param duration
	 *            - Duration of animation in milliseconds
	 */
	private void smoothScrollTo(int scrollValue, final long duration,final long delay, OnSmoothScrollFinishedListener listener) {
		int oldScrollValue;
		// Starts from the live scroll position on the active axis.
		switch (getPullToWaneScrollDirection()) {
		case HORIZONTAL:
			oldScrollValue = getScrollX();
			break;
		case VERTICAL:
		default:
			oldScrollValue = getScrollY();
			break;
		}

		smoothScrollTo(oldScrollValue, scrollValue, duration,delay, listener);
	}

	/**
	 * Smooth Scroll between two positions.
	 * 
	 * @param fromScrollValue
	 *            - Position to scroll from
	 * @param toScrollValue
	 *            - Position to scroll to
	 * @param duration
	 *            - Duration of animation in milliseconds
	 */
	private void smoothScrollTo(int fromScrollValue, int toScrollValue, final long duration,final long delay, OnSmoothScrollFinishedListener listener) {
		// The running animation is stopped first, so its pending listener is dropped and only the
		// newest call's listener can run.
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
		}

		if (fromScrollValue != toScrollValue) {
			
			// The interpolator is resolved lazily and cached: the subclass's choice first, and a
			// DecelerateInterpolator if that is null.
			if (null == mScrollAnimationInterpolator) {
				mScrollAnimationInterpolator = getScrollAnimationInterpolator();
				// Fallback interpolator is a Decelerate Interpolator
				if (mScrollAnimationInterpolator == null) {
					mScrollAnimationInterpolator = new DecelerateInterpolator();
				}
			}

			// One runnable is reused per view; reset replaces its endpoints, duration, listener
			// and interpolator.
			if (null == mCurrentSmoothScrollRunnable) {
				mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(fromScrollValue, toScrollValue, duration, listener);
			} else {
				mCurrentSmoothScrollRunnable.reset(fromScrollValue, toScrollValue, duration, listener);
			}
			if (delay> 0) {
				postDelayed(mCurrentSmoothScrollRunnable, delay);
			}else{
				post(mCurrentSmoothScrollRunnable);
			}

		} else {
			// With nothing to animate, the listener runs synchronously on the calling thread.
			if (null != listener) {
				listener.onSmoothScrollFinished();
			}
		}
	}

	protected void setHeaderScroll(int value) {
		// Clamps to plus or minus getMaximumPullScroll and scrolls only the active axis, setting
		// the other axis to 0.
		int maximumPullScroll = getMaximumPullScroll();
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));

		switch (getPullToWaneScrollDirection()) {
		case VERTICAL:
			scrollTo(0, value);
			break;
		case HORIZONTAL:
			scrollTo(value, 0);
			break;
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Reports after every scroll change, from dragging or animation alike, the top offset for
		// vertical and the left offset for horizontal.
		switch (getPullToWaneScrollDirection()) {
		case VERTICAL:
			if (null != waveValueListener) {
				waveValueListener.onWaveValueChange(t);
			}
			break;
		case HORIZONTAL:
			if (null != waveValueListener) {
				waveValueListener.onWaveValueChange(l);
			}
			break;
		}
	}

	private int getPullToRefreshScrollDuration() {
		return SMOOTH_SCROLL_DURATION_MS;
	}

	public Orientation getPullToWaneScrollDirection() {
		return orientation;
	}

	/**
	 * Called on release; returning false lets this class animate back to zero, while returning
	 * true leaves the offset in place for the subclass to handle.
	 */
	protected abstract boolean onWaveViewWaveing(Mode currentwaveMode, int scrollValue);

	/**
	 * Called when a touch freezes a running wave, with the offset at that moment.
	 */
	protected abstract void onWaveViewStop(int scrollValue);

	/**
	 * Called after each return animation completes, with the offset it ended at.
	 */
	protected abstract void onWaveViewNormal(int scrollValue);

	/**
	 * Called on every drag move with the unclamped offset.
	 */
	protected abstract void onWaveViewDrag(Mode currentWaveMode, int scrollValue);

	/**
	 * Called once from init; the returned view is wrapped and becomes getWaveView().
	 */
	protected abstract T createWaveView(Context context, AttributeSet attrs);

	/**
	 * Checked on down and move events before a drag starts; true means the content is at the edge
	 * from which that pull may begin.
	 */
	protected abstract boolean isReadyForPullWaveEnd();

	protected abstract boolean isReadyForPullWaveStart();

	/**
	 * May return null, in which case a DecelerateInterpolator is used.
	 */
	protected abstract Interpolator getScrollAnimationInterpolator();

	// ===========================================================
	// Inner, Anonymous Classes, and Enumerations
	// ===========================================================

	public interface WaveValueListener {
		void onWaveValueChange(int value);
	}

	/**
	 * mState 状态
	 * 
	 */
	public enum State {

		/** 状态重置 */
		RESET(0x0),

		/** 归位状态 */
		NORMAL(0x1),

		PULL_TO_NORMAL(0x2),

		STOP(0x3),
		/** 释放后波动 */
		WAVEING(0x4),

		/** 手动波动 */
		MANUAL_WAVEING(0x5),

		/**
		 * 过度滚动
		 */
		OVERSCROLLING(0x6);

		/**
		 * Unknown ints map to RESET.
		 */
		static State mapIntToValue(final int stateInt) {
			for (State value : State.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}

			return RESET;
		}

		private int mIntValue;

		State(int intValue) {
			mIntValue = intValue;
		}

		int getIntValue() {
			return mIntValue;
		}
	}

	/**
	 * 模式枚举
	 * 
	 */
	public enum Mode {

		DISABLED(0x0), WAVE_START(0x1), WAVE_END(0x2), BOTH(0x3);

		/**
		 * Unknown ints map to BOTH, so an attribute value of 7 yields BOTH.
		 */
		static Mode mapIntToValue(final int modeInt) {
			for (Mode value : Mode.values()) {
				if (modeInt == value.getIntValue()) {
					return value;
				}
			}

			return getDefault();
		}

		static Mode getDefault() {
			return BOTH;
		}

		private int mIntValue;

		Mode(int modeInt) {
			mIntValue = modeInt;
		}

		/**
		 * @return true if the mode permits Pull-to-wave
		 */
		boolean permitsPullToWave() {
			return !(this == DISABLED);
		}

		/**
		 * @return true if this mode allows waving from the start
		 */
		public boolean waveFromStart() {
			return this == WAVE_START || this == BOTH;
		}

		/**
		 * @return true if this mode allows waving from the end
		 */
		public boolean waveFromEnd() {
			return this == WAVE_END || this == BOTH;
		}

		int getIntValue() {
			return mIntValue;
		}

	}

	/**
	 * 滚动方向
	 * 
	 */
	public enum Orientation {
		VERTICAL(0x1), HORIZONTAL(0x2);

		/**
		 * Unknown ints map to VERTICAL.
		 */
		static Orientation mapIntToValue(final int stateInt) {
			for (Orientation value : Orientation.values()) {
				if (stateInt == value.getIntValue()) {
					return value;
				}
			}

			return VERTICAL;
		}

		private int mIntValue;

		Orientation(int intValue) {
			mIntValue = intValue;
		}

		int getIntValue() {
			return mIntValue;
		}

	}
	
	
	@TargetApi(16) 
	static class SDK16 {
		public static void postOnAnimation(View v, Runnable r) {
			v.postOnAnimation(r);
		}

		public static void setBackground(View v, Drawable d) {
			v.setBackground(d);
		}
	}
	
	public static void postOnAnimation(View v, Runnable r) {
		// Runs r on the next animation frame on API 16 and above, and otherwise after a 16 ms
		// delay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(v, r);
		} else {
			v.postDelayed(r, 16);
		}
	}
	
	@SuppressLint("NewApi")
	public static boolean isAndroidOverScrollEnabled(View view) {
		// True only on API 16 or higher when the view's overscroll mode is not OVER_SCROLL_NEVER.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}

	/**
	 * 平滑滚动结束时 接口
	 * 
	 * 
	 */
	private interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}

	/**
	 * 平滑滚动
	 * 
	 * 
	 */
	private class SmoothScrollRunnable implements Runnable {

		/** 变化速度 */
		private Interpolator mInterpolator;

		private int mScrollTo;
		private int mScrollFrom;
		private long mDuration;
		private OnSmoothScrollFinishedListener mListener;

		private boolean mContinueRunning = true;
		/**
		 * A start time of -1 marks that the first frame has not run yet, and reset() restores both
		 * markers for reuse.
		 */
		private long mStartTime = -1;
		private int mCurrent = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration,
				OnSmoothScrollFinishedListener listener) {
			mScrollFrom = fromY;
			mScrollTo = toY;
			// The interpolator is taken from mScrollAnimationInterpolator when the runnable is
			// created and again on each reset().
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}

		public void reset(final int fromY,final int toY, long duration, final OnSmoothScrollFinishedListener listener) {
			mScrollFrom = fromY;
			mScrollTo = toY;
			mDuration = duration;
			mListener = listener;
			mContinueRunning = true;
			mStartTime = -1;
			mCurrent = -1;
			mInterpolator = mScrollAnimationInterpolator;
		}

		@Override
		public void run() {

			/**
			 * Only set mStartTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				// The first frame only records the start time and moves nothing.
				mStartTime = System.currentTimeMillis();
			} else {

				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime))
						/ mDuration;
				// Elapsed time is mapped onto 0..1000 and clamped, and mDuration must be above
				// zero. With from -50, to 0, a duration of 200 and 100 ms elapsed, normalizedTime
				// is 500; a linear interpolator gives 0.5, deltaY is round(-50 * 0.5) = -25 and
				// mCurrent becomes -25.
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math
						.round((mScrollFrom - mScrollTo)
								* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrent = mScrollFrom - deltaY;
				setHeaderScroll(mCurrent);
			}

			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollTo != mCurrent) {
				ViewCompat.postOnAnimation(PullToWaveBase.this, this);
			} else {
				if (null != mListener && mContinueRunning) {
					mListener.onSmoothScrollFinished();
				}
			}
		}

		public void stop() {
			// Cancels pending frames; a frame already running sees the cleared flag and skips both
			// the repost and the listener.
			mContinueRunning = false;
			PullToWaveBase.this.removeCallbacks(this);
		}
	}

}
