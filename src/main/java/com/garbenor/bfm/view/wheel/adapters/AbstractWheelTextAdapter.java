/*
 * Makes each wheel row a single-line, centred TextView with the text from getItemText, reusing
 * convertView when it is a TextView; subclasses supply only the count and the text.
 */
package com.garbenor.bfm.view.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.bfm.R;

/**
 * A wheel adapter whose items are one line of centred text each.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

	protected static final int DEFAULT_TEXT_SIZE = 18;

	protected Context mContext;
	private int mTextColor;
	private int mTextSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		mContext = context;
		// Colour and size are applied once, when a view is created.
		mTextColor = context.getResources().getColor(R.color.appview_wheel_text);
	}

	/** The text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the items gives null instead of a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A reused view keeps the style it was created with; only its text changes, and null text
		// shows as empty.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : createTextView();
		CharSequence text = getItemText(index);
		tv.setText(text == null ? "" : text);
		return tv;
	}

	private TextView createTextView() {
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextColor(mTextColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		// Vertical padding of 8 dp, 16 px at density 2, which with the text size sets the row
		// height the wheel measures.
		int pad = (int) (mContext.getResources().getDisplayMetrics().density * 8);
		tv.setPadding(0, pad, 0, pad);
		return tv;
	}
}
