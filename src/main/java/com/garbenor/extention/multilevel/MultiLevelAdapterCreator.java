/*
 * Callbacks that build, for each group id, a set adapter and a list adapter wrapping it.
 */
package com.garbenor.extention.multilevel;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;

public interface MultiLevelAdapterCreator<Item> {
	
	SetBaseAdapter<Item> onCreateSetAdapter(String groupId);
	BaseAdapter onCreateListAdapter(String groupId,SetBaseAdapter<Item> setBaseAdapter);
}
