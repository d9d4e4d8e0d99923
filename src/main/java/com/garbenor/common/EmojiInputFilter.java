package com.garbenor.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji from the input: surrogate pairs, the symbol and dingbat blocks, variation selectors
 * and joiners.
 */
public class EmojiInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		StringBuilder sb = null;
		for (int i = start; i < end; ++i) {
			char c = source.charAt(i);
			if (isEmojiChar(c)) {
				if (sb == null) {
					sb = new StringBuilder(source.subSequence(start, i));
				}
			} else if (sb != null) {
				sb.append(c);
			}
		}
		// null keeps the input as it is
		return sb == null ? null : sb.toString();
	}

	private static boolean isEmojiChar(char c) {
		return Character.isSurrogate(c)
				|| (c >= 0x2600 && c <= 0x27BF)
				|| (c >= 0x2B00 && c <= 0x2BFF)
				|| (c >= 0xFE00 && c <= 0xFE0F)
				|| c == 0x200D || c == 0x20E3;
	}
}
