/*
 * A ListView that grows to show all its rows unless a maximum height caps it. When capped, or when
 * the parent fixes its height exactly, it scrolls as usual; otherwise it refuses move gestures so
 * an enclosing container can scroll it. onMeasure resets mNeedTouchEvent on each pass and both
 * touch overrides read it, so touch handling follows the latest measure.
 */
package com.garbenor.bfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 带高度调节的listview
 */

public class AdjustHeightListView extends ListView{

    private int mMaxHeight;
    private boolean mNeedTouchEvent;

    public AdjustHeightListView(Context context){
        super(context);
        init();
    }

    public AdjustHeightListView(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
    }

    private void init(){
        //去除滚动条
        setVerticalScrollBarEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Down, up and cancel always reach ListView, so taps and item clicks still work; only
        // ACTION_MOVE is refused while every row is visible.
        if(mNeedTouchEvent || ev.getAction() != MotionEvent.ACTION_MOVE){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        if(mNeedTouchEvent || ev.getAction() != MotionEvent.ACTION_MOVE){
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Zero or below disables the cap; the value is only applied at the next measure.
     */
    public void setMaxHeight(int maxHeight){
        mMaxHeight = maxHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mNeedTouchEvent = false;

        //测量measure，判断是否最大高度
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
            mNeedTouchEvent = true;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            //使用无限大
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            // AT_MOST with a huge height makes ListView measure every row and report their total;
            // the shift keeps the size clear of the two mode bits of a MeasureSpec.
            super.onMeasure(widthMeasureSpec, expandSpec);

            //如果超过最大高度，使用最大高度
            if(mMaxHeight > 0 && getMeasuredHeight() > mMaxHeight){
                // E.g. rows totalling 900px with max 600 give a 600px list that scrolls itself.
                mNeedTouchEvent = true;
                setMeasuredDimension(getMeasuredWidth(),mMaxHeight);
            }
        }
    }
}
