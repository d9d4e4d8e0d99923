/*
 * The header block of a user profile, shown as a single-row list adapter. The constructor inflates
 * the view once and injects its widgets, getView returns that one view, and updateUI fills it from
 * a UserDetail. The background, avatar, back and more views are public so the owner can reach them
 * directly.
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

public class UserHeadInfoHandler extends HideableAdapter{
	
	@ViewInject(id=R.id.ivBg)
	public ImageView mImageViewBg;
	@ViewInject(id=R.id.ivAvatar)
	public ImageView mImageViewAvatar;
	@ViewInject(id=R.id.ivIcon)
	ImageView mImageViewIcon;
	@ViewInject(id=R.id.tvName)
	TextView mTextViewName;
	@ViewInject(id=R.id.tvAge)
	TextView mTextViewAge;
	@ViewInject(id=R.id.tvColligate)
	TextView mTextViewColligate;
	@ViewInject(id=R.id.tvWealth)
	TextView mTextViewWealth;
	@ViewInject(id=R.id.tvPopularity)
	TextView mTextViewPopularity;
	@ViewInject(id=R.id.tvId)
	TextView mTextViewId;
	@ViewInject(id=R.id.btnBack)
	public ImageView mImageViewBack;
	@ViewInject(id=R.id.btnMore)
	public ImageView mImageViewMore;
	
	protected View mConvertView;
	
	/**
	 * The view is built here and not in getView, so updateUI can be called before or after the
	 * list asks for the row.
	 */
	public UserHeadInfoHandler(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.userdetail_adapter_headinfo);
		FinalActivity.initInjectedView(this, mConvertView);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	public void updateUI(final UserDetail ud){
		// Each image falls back to a local drawable: the default avatar for the user picture and
		// profile_bg for the background.
		XApplication.setBitmap(mImageViewAvatar, ud.thumb_pic, R.drawable.avatar_user);
		XApplication.setBitmap(mImageViewBg, ud.background, R.drawable.profile_bg);
		mTextViewName.setText(ud.name);
		BUtils.setLevelIcon(mImageViewIcon, ud.level_id, ud.is_vip);
		BUtils.setAgeAndSex(mTextViewAge, ud.sex, BUtils.getAge(ud.birthday));
		// Each score is written as the label, a colon and the value. For example, a synthetical
		// score of 120 shows the colligate label followed by ":120".
		mTextViewColligate.setText(BUtils.getString(R.string.rank_colligate)+":"+ud.synthetical);
		mTextViewWealth.setText(BUtils.getString(R.string.rank_wealth)+":"+ud.income);
		mTextViewPopularity.setText(BUtils.getString(R.string.rank_popularity)+":"+ud.popularity);
		mTextViewId.setText("ID:"+ud.getId());
	}

}
