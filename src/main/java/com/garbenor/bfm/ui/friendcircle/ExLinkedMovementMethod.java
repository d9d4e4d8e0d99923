package com.garbenor.bfm.ui.friendcircle;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for a line with nickname spans: a touch on a span clicks the span (at once, while
 * the touch is handled, so the span can still drop the view's own click listener); any other touch
 * is left to the TextView, so its click and long click still work. The text never scrolls.
 */
public class ExLinkedMovementMethod extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
			ClickableSpan span = findSpan(widget, buffer, event);
			if (span != null) {
				if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
				} else {
					Selection.removeSelection(buffer);
					span.onClick(widget);
				}
				return true;
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			Selection.removeSelection(buffer);
		}
		return false;
	}

	private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (layout == null) {
			return null;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		int line = layout.getLineForVertical(y);
		// a touch beside the text of a line hits no span
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
