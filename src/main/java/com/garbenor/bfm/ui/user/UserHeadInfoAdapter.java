/*
 * A single-view header section that shows a user's profile banner: background, avatar with VIP
 * badge, level icon, name with sex, and ID. The layout is inflated once in the constructor and
 * getView returns that same view for every call. Its public view fields let the hosting screen
 * attach handlers to the back, more, avatar and background views. updateUI fills every part from a
 * UserDetail, while updateName refreshes only the name text.
 */
package com.garbenor.bfm.ui.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserHeadInfoAdapter extends HideableAdapter{
	
	public @ViewInject(id=R.id.btnBack)ImageView mImageViewBack;
	public @ViewInject(id=R.id.btnMore)ImageView mImageViewMore;
	
	@ViewInject(id=R.id.ivIcon)
	ImageView mImageViewIcon;
	@ViewInject(id=R.id.ivVipIcon)
	ImageView mImageViewVipIcon;
	public @ViewInject(id=R.id.ivAvatar)ImageView mImageViewAvatar;
	public @ViewInject(id=R.id.ivBg)ImageView mImageViewBg;
	@ViewInject(id=R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id=R.id.tvId)
	TextView mTextViewId;
	
	/**
	 * The one header view; getView ignores position and convertView and always returns it.
	 */
	public View mConvertView;
	
	public UserHeadInfoAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.userdetail_adapter_headinfo);
		// Injection must follow the inflate, since the annotated ids are looked up inside
		// mConvertView.
		FinalActivity.initInjectedView(this, mConvertView);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	public void updateUI(UserDetail ud){
		XApplication.setBitmap(mImageViewBg, ud.background, R.drawable.profile_bg);
		// Avatar and VIP badge are set together from thumb_pic and is_vip.
		BUtils.setAvatar(mImageViewAvatar, ud.thumb_pic, mImageViewVipIcon, ud.is_vip);
		BUtils.setLevelIcon(mImageViewIcon, ud.level_id);
		BUtils.setNameAndSex(mTextViewName, ud.getName(), ud.sex);
		// Prefixes the id with "ID:", e.g. "ID:1001".
		mTextViewId.setText("ID:" + ud.getId());
	}
	
	public void updateName(UserDetail ud){
		// Sets the plain name text, unlike updateUI, which goes through BUtils.setNameAndSex.
		mTextViewName.setText(ud.getName());
	}
}
