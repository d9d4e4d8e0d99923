/*
 * Lists contact avatars in a row and appends one extra trailing cell. getCount reports one more
 * than the stored items, getItem returns null for that extra position, and getView draws the
 * tab_adduser drawable there instead of an avatar.
 */
package com.garbenor.bfm.ui.friendcircle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.model.Contacts;
import com.garbenor.core.XApplication;
import com.garbenor.im.VCardProvider;

public class HorizontalListViewAdapter extends SetBaseAdapter<Contacts>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_horizontallistviewitem, parent, false);
			img = (ImageView)convertView.findViewById(R.id.img);
		}else{
			img = (ImageView)convertView.findViewById(R.id.img);
		}
		
		// A null item here means the trailing cell, because getItem only returns null at the last
		// position.
		if(getItem(position) == null){
			XApplication.setBitmap(img, "", R.drawable.tab_adduser);
		}else{
			Contacts c = (Contacts)getItem(position);
			VCardProvider.getInstance().setAvatar(img, c.getUser_id());
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		// With three contacts this returns 4, and position 3 maps to the trailing null cell.
		return super.getCount()+1;
	}

	// 最后一项为“添加”按钮，返回 null
	@Override
	public Object getItem(int position) {
		return position == super.getCount() ? null : super.getItem(position);
	}

	/**
	 * Membership uses Contacts.equals, so a match is decided by user id, not by object identity.
	 */
	public boolean containConstacts(Contacts c) {
		return getAllItem().contains(c);
	}

}
