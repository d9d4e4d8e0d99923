/*
 * Every constructor sets a single line, marquee ellipsizing and an endless repeat. isFocused
 * always answers true, so the marquee scrolls without the view holding real focus.
 */
package com.garbenor.bfm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line marquee TextView that always reports focus, so the marquee keeps scrolling.
 */
public class MarqueenTextView extends TextView {

	public MarqueenTextView(Context context) {
		super(context);
		init();
	}

	public MarqueenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueenTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
