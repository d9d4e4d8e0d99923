package com.garbenor.im.ui;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.im.XMessage;

/**
 * A chat screen whose list rows may be clicked; a long press on a row opens the message's
 * context menu.
 */
public abstract class BaseChatActivity extends ChatActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener{

	@Override
	protected void onInit() {
		super.onInit();
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof XMessage){
			setTag(item);
		}
		return false;
	}
}
