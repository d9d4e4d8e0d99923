/*
 * Supplies the default row providers for a chat list: text bubbles for received and sent messages,
 * time rows with yesterday-style times enabled, and prompts. The context is cast to Activity for
 * the text providers, so it must be one.
 */
package com.garbenor.bfm.im.message;

import android.app.Activity;
import android.content.Context;

import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.IMMessageViewProviderFactory;
import com.garbenor.im.ui.messageviewprovider.PromptViewProvider;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;

import java.util.ArrayList;
import java.util.List;

public class BFMIMMessageViewProviderFactory extends IMMessageViewProviderFactory{

	@Override
	public List<IMMessageViewProvider> createIMMessageViewProviders(Context context) {
		List<IMMessageViewProvider> list = new ArrayList<IMMessageViewProvider>();
		list.add(new BFMTextViewLeftProvider((Activity)context));
		list.add(new BFMTextViewRightProvider((Activity)context));
		list.add(new TimeViewProvider().setUseYesterdayTime(true));
		list.add(new PromptViewProvider());
		return list;
	}

}
