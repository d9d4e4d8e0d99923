package com.garbenor.im.ui;

import android.text.SpannableStringBuilder;

/**
 * Turns codes in the text of a message into images (IMGlobalSetting.textMsgImageCodeces), e.g.
 * expression codes into expression pictures.
 */
public interface TextMsgImageCodec {

	public SpannableStringBuilder spanMessage(SpannableStringBuilder ssb);
}
