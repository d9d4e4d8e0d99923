/*
 * Binds users to one row layout and picks the content by each item's runtime type. UserGift rows
 * show "gift name × count", HeartUserData rows show a coin amount, and plain User rows show a
 * level icon. In check mode a check image appears, its selected state is asked of OnCheckCallBack,
 * and taps on it reach OnChildViewClickListener with the row's user. The setters return the
 * adapter so they can be chained.
 */
package com.garbenor.bfm.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.model.HeartVideoData;
import com.garbenor.bfm.ui.video.model.UserGift;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.ui.friend.OnCheckCallBack;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;

import net.tsz.afinal.annotation.view.ViewInject;

public class SenderAdapter extends SetBaseAdapter<User> implements View.OnClickListener {
	
	/**
	 * The check image shows only when both mCheckMode and mIsCheck are true; mCheckMode alone
	 * still hides it.
	 */
	protected boolean mCheckMode;
	protected OnCheckCallBack mOnCheckCallBack;
	protected boolean mIsCheck;
	protected OnChildViewClickListener mOnChildViewClickListener;
	
	public SenderAdapter setCheckMode(boolean bCheck){
		mCheckMode = bCheck;
		return this;
	}
	
	public boolean isCheckMode() {
		return mCheckMode;
	}
	
	public SenderAdapter setOnCheckCallBack(OnCheckCallBack callback){
		mOnCheckCallBack = callback;
		return this;
	}
	
	public SenderAdapter setOnChildViewClickListener(OnChildViewClickListener listerner){
		mOnChildViewClickListener = listerner;
		return this;
	}

	public void setIsCheck(boolean bCheck) {
		this.mIsCheck = bCheck;
		// Rebinds the visible rows so the check images appear or disappear at once.
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.userdetail_adapter_sender_check);
		// buildConvertView supplies a row with its ViewHolder stored as the view's tag, so the
		// holder is read back from that tag.
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		User ud = (User)getItem(position);
		if(ud instanceof UserGift){
			UserGift ug = (UserGift)ud;
			BUtils.setAvatar(holder.mImageViewAvatar, ug.thumb_pic, holder.mImageViewVipIcon, ug.is_vip);
			
			BUtils.setNameAndSex(holder.mTextViewName, ug.getName(), ug.sex);
			holder.mImageViewIcon.setVisibility(View.GONE);
			holder.mTextViewGift.setVisibility(View.VISIBLE);
			// Builds text such as "Rose" + the gift_x label + "3".
			holder.mTextViewGift.setText(new StringBuilder(String.valueOf(ug.gift_name)).
					append(parent.getContext().getString(R.string.video_label_gift_x)).append(ug.gift_num).toString());
		}else{
			if(ud instanceof HeartVideoData.HeartUserData){
				HeartVideoData.HeartUserData hud = (HeartVideoData.HeartUserData)ud;
				BUtils.setAvatar(holder.mImageViewAvatar, hud.thumb_pic, holder.mImageViewVipIcon, hud.is_vip);
				
				BUtils.setNameAndSex(holder.mTextViewName, hud.getName(), hud.sex);
				holder.mImageViewIcon.setVisibility(View.GONE);
				holder.mTextViewGift.setVisibility(View.VISIBLE);
				holder.mTextViewGift.setText(parent.getContext().getString(R.string.gold_buy_price_yb, hud.money));
			}else{
				// Every branch sets the visibility of both the icon and the gift text, because a
				// recycled row may still hold the other branch's state.
				holder.mImageViewIcon.setVisibility(View.VISIBLE);
				holder.mTextViewGift.setVisibility(View.GONE);
				BUtils.setAvatar(holder.mImageViewAvatar, ud.thumb_pic, holder.mImageViewVipIcon, ud.is_vip);
				BUtils.setLevelIcon(holder.mImageViewIcon, ud.level_id);
				
				BUtils.setNameAndSex(holder.mTextViewName, ud.getName(), ud.sex);
			}
		}
		
		if(mCheckMode){
			holder.mImageViewCheck.setVisibility(View.VISIBLE);
			holder.mImageViewCheck.setOnClickListener(this);
			// The user is stored as the tag so onClick can report which row was tapped.
			holder.mImageViewCheck.setTag(ud);
			if(mIsCheck){
				holder.mImageViewCheck.setVisibility(View.VISIBLE);
				if(mOnCheckCallBack != null){
					// The callback decides whether this user is selected, so selection survives
					// row recycling.
					boolean bSelected = mOnCheckCallBack.isCheck(ud);
					holder.mImageViewCheck.setSelected(bSelected);
				}
			}else{
				holder.mImageViewCheck.setVisibility(View.GONE);
			}
		}else{
			holder.mImageViewCheck.setVisibility(View.GONE);
		}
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
		@ViewInject(id=R.id.tv_gift)
		TextView mTextViewGift;
		
		@ViewInject(id=R.id.ivCheck)
		ImageView mImageViewCheck;
	}
	
	@Override
	public void onClick(View v) {
		if(mOnChildViewClickListener != null){
			// Passes the adapter, the tapped row's user, the view id and the view itself.
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
}
