/*
 * Group-chat edit view that inflates its input area from R.layout.chatedit_group and calls init()
 * after the parent constructor.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.garbenor.bfm.R;

public class BFMGroupChatEditView extends BFMChatEditView{

	public BFMGroupChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected View onCreateEditView() {
		// With a null parent, the layout's root attributes are not applied as LayoutParams.
		return LayoutInflater.from(getContext()).inflate(R.layout.chatedit_group, null);
	}
	
	
}
