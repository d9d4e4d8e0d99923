package com.garbenor.im.ui;

import android.content.Context;
import android.view.View;

/**
 * One tab of the expression panel of XChatEditView (classes in IMGlobalSetting.editViewExpProviders,
 * made with their no-arg constructor).
 */
public interface EditViewExpressionProvider {

	/** The tab button under the panel. */
	public View createTabView(Context context);

	/** The page of the tab; what is picked there goes into editView.getEditText(). */
	public View createContentView(Context context,XChatEditView editView);
}
