/*
 * Widens short text to a configured minimum width by inserting transparent image spacers between
 * its characters before passing it to the standard TextView. setTextMinWidth must be called before
 * setText for the spacing to apply; a width of 0 or less leaves text untouched.
 */
package com.garbenor.extention.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class FillBlankTextView extends TextView{

	public FillBlankTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FillBlankTextView(Context context) {
		super(context);
	}
	
	float mTextMinWidth;
	public void setTextMinWidth(float f){
		mTextMinWidth = f;
	}
	
	@Override
	public void setText(CharSequence text,
			TextView.BufferType type) {
		if (mTextMinWidth > 0 && text != null) {
			float f = getPaint().measureText(text, 0, text.length());
			// Text of one or two characters is left as is. Example: "abc" measuring 30 px with a
			// minimum of 50 gives a gap of (50-30)/2 = 10, producing a, spacer, b, spacer, c.
			if (f < mTextMinWidth && text.length() > 2) {
				// spread the missing width evenly as transparent spacers between the characters
				float diff = (mTextMinWidth - f) / (text.length() - 1);
				SpannableStringBuilder ssb = new SpannableStringBuilder(text, 0,
						1);
				ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
				
				Paint.FontMetrics fm = getPaint().getFontMetrics();
				// Spacer height covers the font's ascent-to-descent span plus 2 px so the image
				// spans fit the line; the width is truncated to whole pixels.
				int height = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
				cd.setBounds(0, 0, (int) diff, height);
				// Each "#" is only a placeholder that the ImageSpan draws over with the spacer;
				// the loop covers the middle characters and the last character is appended after
				// it.
				for (int i = 1,count = text.length() - 1; i < count; i++) {
					int start = ssb.length();
					ssb.append("#");
					ssb.setSpan(new ImageSpan(cd,ImageSpan.ALIGN_BASELINE), start, ssb.length(),
							SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(text.subSequence(i, i + 1));
				}
				int start = ssb.length();
				ssb.append("#");
				ssb.setSpan(new ImageSpan(cd,ImageSpan.ALIGN_BASELINE), start, ssb.length(),
						SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(text.subSequence(text.length() - 1, text.length()));
				text = ssb;
			}
		}
		super.setText(text, type);
	}
	
	
	
}
