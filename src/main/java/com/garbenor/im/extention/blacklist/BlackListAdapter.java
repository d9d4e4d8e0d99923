/*
 * Shows each user id of the blacklist as a row with an avatar and a name, both looked up from the
 * id through VCardProvider. Rows use the imcore_blacklist_item layout, and their views are found
 * through the ViewInject ids of the holder.
 */
package com.garbenor.im.extention.blacklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.im.VCardProvider;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Rows of the blacklist: avatar and name of each blacklisted user id.
 */
public class BlackListAdapter extends SetBaseAdapter<String>{

	private final Context mContext;

	public BlackListAdapter(Context context){
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The returned view carries its ViewHolder as its tag, which the next line reads back.
		convertView = buildConvertView(ViewHolder.class, convertView, mContext, R.layout.imcore_blacklist_item);
		ViewHolder holder = (ViewHolder)convertView.getTag();
		// Items are user ids, the strings that the blacklist events return.
		String id = (String)getItem(position);
		VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, id);
		VCardProvider.getInstance().setName(holder.mTextViewName, id, true);
		return convertView;
	}

	private static class ViewHolder{
		@ViewInject(id = R.id.ivAvatar)
		ImageView	mImageViewAvatar;
		@ViewInject(id = R.id.tvName)
		TextView	mTextViewName;
	}
}
