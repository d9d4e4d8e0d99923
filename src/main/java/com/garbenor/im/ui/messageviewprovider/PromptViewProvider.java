/*
 * Draws prompt messages as a plain centered TextView showing the message content, without the
 * bubble layout of CommonViewProvider.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;

/**
 * Prompt messages (XMessage.TYPE_PROMPT): their text as a centered line.
 */
public class PromptViewProvider extends IMMessageViewProvider{

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == XMessage.TYPE_PROMPT;
	}

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a TextView; otherwise a new one is made.
		TextView tv = convertView instanceof TextView ? (TextView)convertView : new TextView(parent.getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(message.getContent());
		return tv;
	}
}
