/*
 * Draws a row of circles centred in the view, one per page, with the circle at mPageCurrent in the
 * select colour. Setters that change the row's width (page count, spacing) call requestLayout so
 * onMeasure sizes it again, and every setter calls invalidate so onDraw repaints. Spacing and dot
 * size start from density-scaled defaults set in init.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page; the current page's dot has the select colour.
 */
public class PageIndicator extends View {

	private int mPageCount;

	/**
	 * Not range-checked: a value outside 0..count-1 leaves every dot in the normal colour.
	 */
	private int mPageCurrent;

	private int mIndicatorSpacing;

	/**
	 * Diameter of each dot in pixels; only init sets it, since it has no setter.
	 */
	private int mIndicatorSize;

	private int mNormalColor = 0xff9a9a9a;

	private int mSelectColor = 0xffffffff;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context) {
		super(context);
		init();
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The dp values are truncated to whole pixels, e.g. at density 1.5 spacing is 12px and size is
	 * 9px.
	 */
	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mIndicatorSpacing = (int) (8 * density);
		mIndicatorSize = (int) (6 * density);
	}

	public void setPageCount(int count) {
		mPageCount = count;
		requestLayout();
		invalidate();
	}

	public int getPageCount() {
		return mPageCount;
	}

	public void setPageCurrent(int page) {
		mPageCurrent = page;
		invalidate();
	}

	public int getPageCurrent() {
		return mPageCurrent;
	}

	public void setIndicatorSpacing(int spacing) {
		mIndicatorSpacing = spacing;
		requestLayout();
		invalidate();
	}

	public void setNormalColor(int color) {
		mNormalColor = color;
		invalidate();
	}

	public void setSelectColor(int color) {
		mSelectColor = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For 3 pages, size 9 and spacing 12 the width is 3*9 + 2*12 = 51px plus the horizontal
		// padding. A count of zero or less measures 0 wide but still one dot high, and resolveSize
		// lets the parent's spec cap or override both values.
		int width = mPageCount <= 0 ? 0 : mPageCount * mIndicatorSize + (mPageCount - 1) * mIndicatorSpacing;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mIndicatorSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPageCount <= 0) {
			return;
		}
		// The dot shrinks to the view's height when the view was laid out shorter than a dot. The
		// total width is recomputed with that size so the row stays centred; left goes negative
		// when the row is wider than the view.
		float size = Math.min(mIndicatorSize, getHeight());
		float radius = size / 2;
		float total = mPageCount * size + (mPageCount - 1) * mIndicatorSpacing;
		float left = (getWidth() - total) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < mPageCount; ++i) {
			mPaint.setColor(i == mPageCurrent ? mSelectColor : mNormalColor);
			canvas.drawCircle(left + radius, cy, radius, mPaint);
			left += size + mIndicatorSpacing;
		}
	}
}
