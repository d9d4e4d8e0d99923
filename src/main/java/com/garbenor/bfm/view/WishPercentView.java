/*
 * Builds a heart path in the largest square inside the padding, centred in the view. It draws the
 * whole heart in the back colour, then redraws it in the front colour clipped to the bottom
 * percent of its height, then writes the percent in white. setPercent parses, clamps and
 * invalidates.
 */
package com.garbenor.bfm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garbenor.bfm.R;

/**
 * A heart filled from the bottom up by how much of a wish is done, with the percentage written on
 * it. setPercent takes the whole number as text ("45" for 45%).
 */
public class WishPercentView extends View {

	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mHeart = new Path();
	/**
	 * 48dp, used when wrap_content or an unspecified size leaves the choice to the view.
	 */
	private final int mDefaultSize;
	private int mPercent;

	public WishPercentView(Context context) {
		this(context, null);
	}

	public WishPercentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mDefaultSize = (int) (48 * density);
		mBackPaint.setColor(getResources().getColor(R.color.appview_wish_heart_back));
		mFrontPaint.setColor(getResources().getColor(R.color.appview_wish_heart_front));
		mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * Text that is no whole number counts as 0; the value is kept between 0 and 100.
	 */
	public void setPercent(String percent) {
		int value;
		try {
			// Trimming accepts " 45 ". "45.5" fails to parse and null throws; both are caught and
			// give 0.
			value = Integer.parseInt(percent.trim());
		} catch (Exception e) {
			value = 0;
		}
		// "150" becomes 100 and "-3" becomes 0.
		mPercent = Math.max(0, Math.min(100, value));
		invalidate();
	}

	public int getPercent() {
		return mPercent;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mDefaultSize, widthMeasureSpec), resolveSize(mDefaultSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Takes the smaller inner side. A 100x60 view without padding gives size 60 with a
		// horizontal offset of 20.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mHeart.reset();
		// Starts at the top notch (centre, a quarter down) and runs two cubics to the bottom tip
		// and back. Their control points lie outside the square.
		mHeart.moveTo(left + size / 2, top + size / 4);
		mHeart.cubicTo(left + size * 0.15f, top - size * 0.1f, left - size * 0.25f, top + size * 0.45f,
				left + size / 2, top + size);
		mHeart.cubicTo(left + size * 1.25f, top + size * 0.45f, left + size * 0.85f, top - size * 0.1f,
				left + size / 2, top + size / 4);
		mHeart.close();

		canvas.drawPath(mHeart, mBackPaint);
		canvas.save();
		// With 45% and size 100, the clip starts 55 down from top. It spans from left-size to
		// left+2*size so the sides are never cut.
		canvas.clipRect(left - size, top + size * (100 - mPercent) / 100f, left + size * 2, top + size);
		canvas.drawPath(mHeart, mFrontPaint);
		// Restoring drops the clip, so the text is drawn unclipped.
		canvas.restore();
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Subtracting (ascent+descent)/2 centres the text vertically on the point at 0.55 of the
		// size.
		canvas.drawText(mPercent + "%", left + size / 2, top + size * 0.55f - (fm.ascent + fm.descent) / 2, mTextPaint);
	}
}
