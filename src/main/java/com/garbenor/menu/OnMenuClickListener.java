/*
 * Callback MenuDialog invokes after a row click, passing the dialog and chosen Menu.
 */
package com.garbenor.menu;

import android.app.Dialog;

public interface OnMenuClickListener{
	
	public void onMenuClicked(Dialog dialog, Menu menu);

}
