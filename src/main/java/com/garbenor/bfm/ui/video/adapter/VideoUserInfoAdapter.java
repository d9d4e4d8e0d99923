/*
 * Shows a user's profile header as a single fixed row: avatar, VIP badge, name, gender and level
 * icons, wealth and a greeting button. The constructor inflates and injects the views and attaches
 * the caller's listener to the greeting button and the user area. updateUi fills the views from a
 * User and keeps that user, so getItem can return it to whoever handles the click.
 */
package com.garbenor.bfm.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.Sex;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoUserInfoAdapter extends HideableAdapter {

	protected View mConvertView;
	protected Context mContext;

	@ViewInject(id = R.id.img_head)
	CircleImageView mImageViewHead;
	@ViewInject(id = R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id = R.id.iv_tag)
	ImageView mImageViewTag;
	@ViewInject(id = R.id.tv_wealth)
	TextView mTextViewWealth;
	@ViewInject(id = R.id.ivVipIcon)
	ImageView mImageViewVip;
	@ViewInject(id = R.id.iv_gender)
	ImageView mImageViewGender;
	@ViewInject(id = R.id.iv_hello)
	ImageView mImageViewHello;
	@ViewInject(id = R.id.ll_user)
	LinearLayout mLinearLayoutUser;

	protected String mTime;
	protected User mUser;

	public VideoUserInfoAdapter(Context context,View.OnClickListener listener) {
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_video_userinfo);
		mContext = context;
		FinalActivity.initInjectedView(this, mConvertView);
		
		mImageViewHello.setOnClickListener(listener);
		mLinearLayoutUser.setOnClickListener(listener);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	/**
	 * Stores the user first, so getItem reflects the latest call even if a later view update
	 * throws.
	 */
	public void updateUi(User user) {
		mUser = user;
		XApplication.setBitmap(mImageViewHead, user.thumb_pic,R.drawable.avatar_user);

		if (user.is_vip) {
			mImageViewVip.setVisibility(View.VISIBLE);
		} else {
			// A non-VIP user's badge is made INVISIBLE rather than GONE, so it still takes up its
			// space in the layout.
			mImageViewVip.setVisibility(View.INVISIBLE);
		}
		mTextViewName.setText(user.getName());
		// A sex value that is neither MALE nor FEMALE leaves the gender icon as the previous call
		// or the layout set it.
		if (Sex.MALE.equals(Sex.valueOf(user.sex))) {
			mImageViewGender.setImageResource(R.drawable.tag_male);
		} else if (Sex.FEMALE.equals(Sex.valueOf(user.sex))) {
			mImageViewGender.setImageResource(R.drawable.tag_female);
		}
		BUtils.setLevelIcon(mImageViewTag, user.level_id);
		mTextViewWealth.setText(user.y_money);
		
		
		// The icon is picked by friendship in IMKernel before the visibility check below, so the
		// icon is set even for the local user.
		if (IMKernel.getInstance().isFriend(user.getId())) {
			mImageViewHello.setImageResource(R.drawable.video_chat1);
		}else{
			mImageViewHello.setImageResource(R.drawable.video_chat);
		}
		// 如果是自己，隐藏打招呼按钮
		if (IMKernel.getLocalUser().equals(user.getId())) {
			mImageViewHello.setVisibility(View.GONE);
		} else {
			mImageViewHello.setVisibility(View.VISIBLE);
		}
		
	
	}

	/**
	 * Returns the last user passed to updateUi for any position, or null before the first call.
	 */
	@Override
	public Object getItem(int position) {
		return mUser;
	}

}
