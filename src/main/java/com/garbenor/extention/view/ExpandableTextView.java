package com.garbenor.extention.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;

/**
 * A text collapsed to a few lines, with a toggle below it that expands and collapses it. The
 * toggle shows only when the text has more lines than the collapsed height.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_COLLAPSED_LINES = 4;

	private TextView mTextView;

	private TextView mToggleView;

	private boolean mCollapsed = true;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.xui_expandable_text, this, true);
		mTextView = (TextView) findViewById(R.id.xui_expandable_text);
		mToggleView = (TextView) findViewById(R.id.xui_expandable_toggle);
		mToggleView.setOnClickListener(this);
	}

	/**
	 * Sets the text, collapsed.
	 */
	public void setText(CharSequence text) {
		mCollapsed = true;
		mTextView.setText(text);
		requestLayout();
	}

	public CharSequence getText() {
		return mTextView.getText();
	}

	public boolean isCollapsed() {
		return mCollapsed;
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures the full text first to learn whether it needs the toggle at all.
		mTextView.setMaxLines(Integer.MAX_VALUE);
		mToggleView.setVisibility(View.GONE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mTextView.getLineCount() <= MAX_COLLAPSED_LINES) {
			return;
		}
		if (mCollapsed) {
			mTextView.setMaxLines(MAX_COLLAPSED_LINES);
		}
		mToggleView.setText(mCollapsed ? R.string.xui_expand_more : R.string.xui_expand_less);
		mToggleView.setVisibility(View.VISIBLE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
