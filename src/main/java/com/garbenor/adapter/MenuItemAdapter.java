/*
 * Shows each MenuItem as a centred 16sp TextView at least 48dp high, reusing the TextView passed
 * in as convertView.
 */
package com.garbenor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;

/**
 * One text row per MenuItem, for AlertDialog.Builder.setAdapter.
 */
public class MenuItemAdapter extends SetBaseAdapter<MenuItemAdapter.MenuItem> {

	protected Context mContext;

	public MenuItemAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView tv = new TextView(mContext);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER);
			tv.setMinHeight(SystemUtils.dipToPixel(mContext, 48));
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			convertView = tv;
		}
		MenuItem item = (MenuItem) getItem(position);
		((TextView) convertView).setText(item.mTextId);
		return convertView;
	}

	public static class MenuItem {

		/**
		 * Not read by this adapter.
		 */
		public int mId;

		public int mTextId;

		public MenuItem(int id, int textId) {
			mId = id;
			mTextId = textId;
		}
	}
}
