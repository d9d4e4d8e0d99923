/*
 * Binds UserDetail items to the adapter_user row: avatar with VIP badge, level icon, and name with
 * sex. Unlike SenderAdapter, it has no type branches or check mode.
 */
package com.garbenor.bfm.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserAdapter extends SetBaseAdapter<UserDetail>{
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.adapter_user);
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		UserDetail ud = (UserDetail)getItem(position);
		// The avatar helper takes the VIP flag so it can set the badge view alongside the
		// thumbnail.
		BUtils.setAvatar(holder.mImageViewAvatar, ud.thumb_pic, holder.mImageViewVipIcon, ud.is_vip);
		BUtils.setLevelIcon(holder.mImageViewIcon, ud.level_id);
		
		BUtils.setNameAndSex(holder.mTextViewName, ud.getName(), ud.sex);
		return convertView;
	}

	private static class ViewHolder{
		@ViewInject(id=R.id.ivAvatar)
		ImageView mImageViewAvatar;
		@ViewInject(id=R.id.ivVipIcon)
		ImageView mImageViewVipIcon;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.ivIcon)
		ImageView mImageViewIcon;
		
	}
	
}
