/*
 * Binds each group member to a row showing avatar, name and formatted ID, reusing convertView when
 * the list passes one back.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiscusionGroupContactsListAdapter extends SetBaseAdapter<DiscusionContacts>{
	
	private Context mContext;

	public DiscusionGroupContactsListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscusionContacts contact = (DiscusionContacts) getItem(position);
		
		if (convertView == null) {
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_discusion_group_contacts);
		}
		
		CircleImageView mIvAvatar = (CircleImageView) convertView.findViewById(R.id.discusion_contacts_avatar);
		TextView mTvName = (TextView) convertView.findViewById(R.id.discusion_contacts_name);
		TextView mTvID = (TextView) convertView.findViewById(R.id.discusion_contacts_id);
		
		// Loads the avatar from thumb_pic, passing default_avatar as the default image.
		XApplication.setBitmap(mIvAvatar, contact.thumb_pic, R.drawable.default_avatar);
		// Admins, marked by is_admin "1", get a suffix after the name; a null flag is treated as
		// non-admin.
		if(contact.is_admin != null && contact.is_admin.equals("1"))
			mTvName.setText(contact.name+"(管理员)");
		else mTvName.setText(contact.name);
		mTvID.setText(mContext.getString(R.string.groupchat_all_contacts_id, contact.getId()));
		return convertView;
	}

}
