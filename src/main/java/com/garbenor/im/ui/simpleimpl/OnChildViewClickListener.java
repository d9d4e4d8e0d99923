package com.garbenor.im.ui.simpleimpl;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * A view inside a row of the adapter was clicked; item is the row's item, viewId the view's id.
 */
public interface OnChildViewClickListener {
	public void onChildViewClicked(BaseAdapter adapter,Object item,int viewId,View v);
}
