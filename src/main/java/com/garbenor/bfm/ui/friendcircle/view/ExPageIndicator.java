/*
 * Draws one filled dot per page in a row, highlights the current page, and sizes itself to fit the
 * dots when wrap_content. The setters keep their own copies of count, current page, colors and
 * spacing for onDraw and onMeasure to read, and also pass each value to PageIndicator.
 */
package com.garbenor.bfm.ui.friendcircle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;
import com.garbenor.view.PageIndicator;

public class ExPageIndicator extends PageIndicator {
	private int mPageCount;
	/**
	 * init sets this to -1, so no dot is highlighted until setPageCurrent is called.
	 */
	private int mPageCurrent;
	private int mColorSelect = 0xffc7ff9a;
	private int mColorNormal = 0xff172b04;
	private int mIndicatorSpacing;
	private int mIndicatorSize;				//indicator size
	private float mIndicatorSizeBy2;
	
	private Rect mRectTemp = new Rect();

	private Paint mPaint;
	
	public ExPageIndicator(Context context) {
		super(context);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		init();
	}
	
	public ExPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		init();
	}

	private void init(){
		mPageCurrent = -1;
		mIndicatorSpacing = SystemUtils.dipToPixel(getContext(), 10);
		mIndicatorSize = SystemUtils.dipToPixel(getContext(), 4);
		mIndicatorSizeBy2 = mIndicatorSize / 2.f;
	}

/**
 * 分页器 圆点大小
 * @param size
 */
	public void setSize(int size){
		// Spacing follows the size: setSize(4) gives 4 dip dots 5 dip apart.
		mIndicatorSpacing = SystemUtils.dipToPixel(getContext(), size +1);
		mIndicatorSize = SystemUtils.dipToPixel(getContext(), size);
		mIndicatorSizeBy2 = mIndicatorSize / 2.f;
		// requestLayout makes onMeasure recompute the wrap_content width from the new values.
		requestLayout();
	}
	

	@Override
	protected void onDraw(Canvas canvas){
		final int nHeight = getHeight();
		
		for(int nIndex=0;nIndex<mPageCount;nIndex++){
			// Each dot's left edge steps by size plus spacing; with 4 px dots and 10 px spacing,
			// index 2 starts at 28 px and is centered at 30 px.
			mRectTemp.set((mIndicatorSize + mIndicatorSpacing) * nIndex, 0, 0, nHeight);
			mRectTemp.right = mRectTemp.left + mIndicatorSize;
			if(nIndex == mPageCurrent)
				mPaint.setColor(mColorSelect);
			else
				mPaint.setColor(mColorNormal);
			// Center y equals the radius, so the dots sit at the top edge whatever the view's
			// height.
			canvas.drawCircle(mRectTemp.left + mIndicatorSizeBy2, mIndicatorSizeBy2, mIndicatorSizeBy2, mPaint);
		}
	}
	
	@Override
	public void setSelectColor(int nColor){
		super.setSelectColor(nColor);
		mColorSelect = nColor;
	}
	
	@Override
	public void setNormalColor(int nColor){
		super.setNormalColor(nColor);
		mColorNormal = nColor;
	}
	
	@Override
	public void setPageCount(int nCount){
		mPageCount = nCount;
		super.setPageCount(nCount);
	}
	
	@Override
	public void setPageCurrent(int nPage){
		mPageCurrent = nPage;
		super.setPageCurrent(nPage);
	}
	
	@Override
	public void setIndicatorSpacing(int nSpacing){
		super.setIndicatorSpacing(nSpacing);
		mIndicatorSpacing = nSpacing;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final ViewGroup.LayoutParams lp = getLayoutParams();
		final int nWidth, nHeight;
		if(lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			nWidth = getMeasuredWidth();
		}else{
			// Width of count dots with gaps only between them, e.g. 5 dots of 4 px at 10 px
			// spacing give 20 + 40 = 60 px.
			nWidth = mPageCount * mIndicatorSize + (mPageCount-1) * mIndicatorSpacing; 
		}
		
		if(lp.height != ViewGroup.LayoutParams.WRAP_CONTENT && View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			nHeight = getMeasuredHeight();
		}else{
			// Height is one dot's diameter in the wrap or unspecified case.
			nHeight = mIndicatorSize;
		}
		
		setMeasuredDimension(nWidth, nHeight);
	}
}
