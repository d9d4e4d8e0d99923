/*
 * Drives the whole drawing from one float, mPosition: setToggle either jumps it straight to 0 or 1
 * or starts a ValueAnimator that walks it there and invalidates on each frame, and onDraw maps it
 * to blended colours, a shrinking border ring and the spot's centre. Only the click path runs
 * through toggle, so only a user's tap reaches the listener; setToggleOn and setToggleOff change
 * the state silently. mPaint and mRect are shared by every onDraw call, so each draw leaves the
 * paint in fill style.
 */
package com.garbenor.bfm.view.toggle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.bfm.R;

/**
 * An on/off switch: a rounded track with a round spot that slides to the right when on. A tap
 * flips it (animated) and tells the listener; setToggleOn / setToggleOff only set the state.
 * The switch keeps its own proportions and sits at the right end of the view's bounds.
 */
public class ToggleButton extends View {

	public interface OnToggleChangedListener {
		void onToggle(ToggleButton toggleButton, boolean on);
	}

	/**
	 * Length in milliseconds of the slide that a tap starts.
	 */
	private static final int ANIMATION_DURATION = 200;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mOnColor;
	private final int mOffColor;
	private final int mOffBorderColor;
	private final int mSpotColor;
	/**
	 * The default size also fixes the 5:3 shape that onDraw keeps at any view size.
	 */
	private final int mDefaultWidth;
	private final int mDefaultHeight;
	/**
	 * Also the gap between the spot and the track's edge, since the spot radius is the track
	 * radius minus this width.
	 */
	private final float mBorderWidth;

	private boolean mToggleOn;
	/** 0 is off, 1 is on; in between while sliding. */
	private float mPosition;
	private ValueAnimator mAnimator;
	private OnToggleChangedListener mListener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts dp to pixels; the int casts truncate, so at density 1.5 the default size is 75
		// by 45 px.
		float density = getResources().getDisplayMetrics().density;
		mDefaultWidth = (int) (50 * density);
		mDefaultHeight = (int) (30 * density);
		mBorderWidth = 2 * density;
		mOnColor = getResources().getColor(R.color.appview_toggle_on);
		mOffColor = getResources().getColor(R.color.appview_toggle_off);
		mOffBorderColor = getResources().getColor(R.color.appview_toggle_off_border);
		mSpotColor = getResources().getColor(R.color.appview_toggle_spot);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnToggleChangedListener(OnToggleChangedListener listener) {
		mListener = listener;
	}

	public boolean isToggleOn() {
		return mToggleOn;
	}

	public void setToggleOn() {
		setToggle(true, false);
	}

	public void setToggleOff() {
		setToggle(false, false);
	}

	/**
	 * mToggleOn already holds the new state when the listener runs, although the spot may still be
	 * sliding.
	 */
	private void toggle() {
		setToggle(!mToggleOn, true);
		if (mListener != null) {
			mListener.onToggle(this, mToggleOn);
		}
	}

	private void setToggle(boolean on, boolean animate) {
		mToggleOn = on;
		// Cancelling first keeps two animators from writing mPosition at once.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		float target = on ? 1f : 0f;
		if (animate) {
			// Starts from the current mPosition, so a tap mid-slide reverses from where the spot
			// is: at 0.4 on the way to 1, it runs 0.4 to 0 over the full 200 ms.
			mAnimator = ValueAnimator.ofFloat(mPosition, target);
			mAnimator.setDuration(ANIMATION_DURATION);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mPosition = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		} else {
			mPosition = target;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the wanted size (default plus padding) unless the parent's spec fixes
		// it or caps it lower.
		setMeasuredDimension(resolveSize(mDefaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mDefaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float availW = getWidth() - getPaddingLeft() - getPaddingRight();
		float availH = getHeight() - getPaddingTop() - getPaddingBottom();
		// Largest 5:3 switch that fits the content area: with a 100 by 60 default and 200 by 60 px
		// of space, h = min(60, 200 * 60 / 100 = 120) = 60 and w = 100.
		float h = Math.min(availH, availW * mDefaultHeight / mDefaultWidth);
		float w = h * mDefaultWidth / mDefaultHeight;
		// Padding that leaves no height draws nothing.
		if (h <= 0) {
			return;
		}
		// The switch hugs the right padding edge and is centred vertically in the content area.
		float right = getWidth() - getPaddingRight();
		float left = right - w;
		float top = getPaddingTop() + (availH - h) / 2;
		float radius = h / 2;

		// the track: its border colour fades from off-border to on-colour, its fill from off to on
		mRect.set(left, top, right, top + h);
		mPaint.setColor(blend(mOffBorderColor, mOnColor, mPosition));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// Off, the fill sits one border width inside the track so the track colour shows as a
		// ring; at mPosition 1 the inset is 0 and the fill covers the whole track. With a 4 px
		// border and mPosition 0.5 the inset is 2 px.
		float inner = mBorderWidth * (1 - mPosition);
		mRect.set(left + inner, top + inner, right - inner, top + h - inner);
		mPaint.setColor(blend(mOffColor, mOnColor, mPosition));
		canvas.drawRoundRect(mRect, radius - inner, radius - inner, mPaint);

		float spotRadius = radius - mBorderWidth;
		// Moves the centre from left + radius at 0 to right - radius at 1, since left + radius +
		// (w - h) equals right - radius.
		float cx = left + radius + (w - h) * mPosition;
		mPaint.setColor(mSpotColor);
		canvas.drawCircle(cx, top + radius, spotRadius, mPaint);
		// A thin outline in the off-border colour is drawn over the filled spot; the style is set
		// back to FILL afterwards because the next onDraw fills the track with the same paint.
		mPaint.setColor(mOffBorderColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth / 2);
		canvas.drawCircle(cx, top + radius, spotRadius, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Interpolates each ARGB channel on its own: t = 0 gives from, t = 1 gives to, and the int
	 * cast truncates, so a channel going 0x00 to 0xFF at t = 0.5 comes out 127.
	 */
	private static int blend(int from, int to, float t) {
		int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
		int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
		int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
		int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
