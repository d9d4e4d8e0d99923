/*
 * Lists users with an optional check mode. The owner turns the mode on with setIsCheck, which
 * redraws the rows. OnCheckCallBack decides whether each row's check image is selected. A tap on a
 * check image reaches OnChildViewClickListener together with the User stored in the image's tag.
 */
package com.garbenor.bfm.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.friend.OnCheckCallBack;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;

import net.tsz.afinal.annotation.view.ViewInject;

public class SenderCheckAdapter extends SetBaseAdapter<User> implements View.OnClickListener{
	
	protected OnCheckCallBack mOnCheckCallBack;
	protected boolean mIsCheck;
	protected OnChildViewClickListener mOnChildViewClickListener;
	
	public void setOnCheckCallBack(OnCheckCallBack callBack){
		this.mOnCheckCallBack = callBack;
	}
	
	/**
	 * notifyDataSetChanged redraws the visible rows, so their check images appear or disappear at
	 * once.
	 */
	public void setIsCheck(boolean isCheck){
		this.mIsCheck = isCheck;
		notifyDataSetChanged();
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		this.mOnChildViewClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.userdetail_adapter_sender_check);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		User user = (User) getItem(position);
		XApplication.setBitmap(holder.mImageViewAvatar, user.thumb_pic, R.drawable.avatar_user);
		holder.mTextViewName.setText(user.getName());
		BUtils.setAgeAndSex(holder.mTextViewAge, user.sex, BUtils.getAge(user.birthday));
		if (user.is_vip) {
			holder.mImageViewIcon.setVisibility(View.VISIBLE);
		} else {
			holder.mImageViewIcon.setVisibility(View.GONE);
		}
		// The user is stored as the view's tag, so onClick can pass on which row was tapped
		// without knowing its position.
		holder.mImageViewCheck.setOnClickListener(this);
		holder.mImageViewCheck.setTag(user);
		if (mIsCheck) {
			holder.mImageViewCheck.setVisibility(View.VISIBLE);
			// If no callback is set, the check image is shown but its selected state is not
			// updated.
			if (mOnCheckCallBack != null) {
				holder.mImageViewCheck.setSelected(mOnCheckCallBack.isCheck(user));
			}
		} else {
			holder.mImageViewCheck.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// The listener gets the adapter, the tapped user from the tag, the view id and the view.
		// With no listener, the tap is ignored.
		if (mOnChildViewClickListener != null) {
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
	
	private static class ViewHolder{
		@ViewInject(id=R.id.ivCheck)
		ImageView mImageViewCheck;
		@ViewInject(id=R.id.ivAvatar)
		ImageView mImageViewAvatar;
		@ViewInject(id=R.id.ivIcon)
		ImageView mImageViewIcon;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.tvAge)
		TextView mTextViewAge;
	}
}
