package com.garbenor.im.ui;

import android.content.Context;

import java.util.List;

/**
 * Makes the default message view providers of every chat screen
 * (IMMessageViewProvider.setIMMessageViewProviderFactory).
 */
public abstract class IMMessageViewProviderFactory {

	public abstract List<IMMessageViewProvider> createIMMessageViewProviders(Context context);
}
