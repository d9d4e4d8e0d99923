/*
 * Lays the section strings out in equal-height slots between the top and bottom padding. onDraw
 * centres each string in its slot, and onTouchEvent maps the touch y to a slot with the same
 * itemHeight formula, so the two must change together. mSelectedIndex remembers the slot last
 * reported during a gesture, so moving inside one slot reports it only once; up or cancel resets
 * it and hides the prompt.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A side bar of section letters drawn top to bottom. Touching or dragging over it reports the
 * letter under the finger to OnSectionListener and shows it in the prompt view until release.
 */
public class SectionIndexerView extends View {

	/**
	 * setSections copies the caller's list into this one, so later changes to that list don't show
	 * until setSections is called again.
	 */
	private List<String> mSections = new ArrayList<String>();

	private TextView mTextViewPrompt;

	private OnSectionListener mOnSectionListener;

	/**
	 * -1 means no gesture is in progress.
	 */
	private int mSelectedIndex = -1;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SectionIndexerView(Context context) {
		super(context);
		init();
	}

	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		mPaint.setColor(0xff666666);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setSections(List<String> sections) {
		mSections.clear();
		if (sections != null) {
			mSections.addAll(sections);
		}
		invalidate();
	}

	public void setTextViewPrompt(TextView tv) {
		mTextViewPrompt = tv;
	}

	public void setOnSectionListener(OnSectionListener l) {
		mOnSectionListener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mSections.size();
		if (count == 0) {
			return;
		}
		float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Baseline offset inside one slot. Ascent is negative, so with a 30px slot, ascent -12 and
		// descent 4 this is (30 - 16) / 2 + 12 = 19, which puts the text box at 7..23, centred in
		// the slot.
		float textOffset = (itemHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		for (int i = 0; i < count; ++i) {
			canvas.drawText(mSections.get(i), x, getPaddingTop() + itemHeight * i + textOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mSections.size();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (count > 0) {
				float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
				// With top padding 10 and itemHeight 20, y = 55 gives (55 - 10) / 20 = 2. The next
				// line clamps the index, so drags above or below the bar pick the first or last
				// section. The itemHeight check avoids a division by zero when there is no content
				// height.
				int index = itemHeight <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / itemHeight);
				index = Math.max(0, Math.min(count - 1, index));
				// A down is always reported, even if it lands on the slot already stored.
				if (index != mSelectedIndex || event.getAction() == MotionEvent.ACTION_DOWN) {
					mSelectedIndex = index;
					if (mTextViewPrompt != null) {
						mTextViewPrompt.setText(mSections.get(index));
						mTextViewPrompt.setVisibility(View.VISIBLE);
					}
					if (mOnSectionListener != null) {
						mOnSectionListener.onSectionSelected(this, index);
					}
				}
			}
			// Returning true for down is what makes the view receive the following move and up
			// events.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSelectedIndex = -1;
			if (mTextViewPrompt != null) {
				mTextViewPrompt.setVisibility(View.GONE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public static interface OnSectionListener {
		public void onSectionSelected(SectionIndexerView view, int selectedIndex);
	}
}
