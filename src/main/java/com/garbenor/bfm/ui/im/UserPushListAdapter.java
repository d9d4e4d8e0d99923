/*
 * Binds each UserPush in the adapter's list to an adapter_user_push_item row showing avatar, VIP
 * badge, name, gender, level, career, position and a new-user marker. The hi button decides
 * whether a chat may open. Friends always pass, and other users pass only when BUtils.checkHiTimes
 * allows. A passing tap records the greeting with saveHiTimes and launches the chat. On a refused
 * tap the local user's vCard is read and, when it has a hi limit, the user gets either a toast
 * (VIP) or a yes/no dialog leading to VIPCenterActivity. The casts require the context to be an
 * Activity, and on the dialog path a PullToRefreshActivity and a UserPushListActivity.
 */
package com.garbenor.bfm.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserPushListAdapter extends SetBaseAdapter<UserPush> {
	protected Context mContext;
	protected View.OnClickListener mListener;
	public UserPushListAdapter(Context context,View.OnClickListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; the child views are looked up again on every bind
		// because no holder is kept.
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_user_push_item);
		}
		CircleImageView ivAvatar = (CircleImageView)convertView.findViewById(R.id.img_head);
		ImageView ivVipIcon = (ImageView)convertView.findViewById(R.id.ivVipIcon);
		TextView tvNickName = (TextView)convertView.findViewById(R.id.tv_name);
		ImageView ivGender = (ImageView)convertView.findViewById(R.id.iv_gender);
		ImageView ivLevel = (ImageView)convertView.findViewById(R.id.iv_level);
		TextView tvJob = (TextView)convertView.findViewById(R.id.tv_career);
		TextView tvLoca = (TextView)convertView.findViewById(R.id.tv_position);
		ImageView ivHi = (ImageView)convertView.findViewById(R.id.iv_hi);
		ImageView ivNew = (ImageView)convertView.findViewById(R.id.iv_new);
		// Final so the click listener below captures this row's user; the listener is replaced on
		// every bind, so a recycled row never greets its previous user.
		final UserPush userPush = mListObject.get(position);
		ivHi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// b is true when the chat may open: always for a friend, otherwise whatever the
				// per-user hi check returns.
				boolean b;
				if(IMKernel.getInstance().isFriend(userPush.getId())){
					b = true;
				}else {
					b = BUtils.checkHiTimes(userPush.getId());
				}
				if(b){
					BUtils.saveHiTimes(userPush.getId());
					Bundle bundle = new Bundle();
					// The user's level_id travels to the chat screen under the "typeid" key.
					bundle.putString("typeid", userPush.level_id);
					ActivityType.launchChatActivity((Activity)mContext, 1, userPush.getId(), userPush.name, bundle);
				}else {
					User user = (User) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
					// With no cached vCard or no hi_limit on it, a refused tap shows nothing at
					// all.
					if(user != null && user.hi_limit != null){
						if(user.is_vip){
							Toast.makeText(mContext, mContext.getString(R.string.video_toast_hi_empty), Toast.LENGTH_SHORT).show();
						}else {
							((PullToRefreshActivity)mContext).showYesNoDialog(R.string.gold_tixian_when_chongzhi, R.string.video_toast_hi_null, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the positive button opens the VIP center; any other
									// button just closes the dialog.
									if(which == DialogInterface.BUTTON_POSITIVE){
										SystemUtils.launchActivityForResult((UserPushListActivity)mContext, VIPCenterActivity.class, 1374);
									}
								}
							});
						}
					}
				}
			}
		});
		XApplication.setBitmap(ivAvatar, userPush.thumb_pic, R.drawable.avatar_user);
		// is_vip is an int here, and any value other than 1 hides the badge.
		if(userPush.is_vip == 1){
			ivVipIcon.setVisibility(View.VISIBLE);
		}else {
			ivVipIcon.setVisibility(View.GONE);
		}
		tvNickName.setText(userPush.name);
		// sex must be non-null. Values other than "1" and "2" show no gender icon.
		if(userPush.sex.equals("1")){
			ivGender.setImageResource(R.drawable.tag_male);
		}else if(userPush.sex.equals("2")){
			ivGender.setImageResource(R.drawable.tag_female);
		}else{
			// Clears the icon so a recycled row does not keep the previous user's gender drawable.
			ivGender.setImageDrawable(null);
		}
		BUtils.setLevelIcon(ivLevel, userPush.level_id);
		tvJob.setText(userPush.career_name);
		tvLoca.setText(userPush.position);
		// Both branches set visibility, so a recycled row cannot keep a stale new marker.
		if(userPush.is_new){
			ivNew.setVisibility(View.VISIBLE);
		}else {
			ivNew.setVisibility(View.GONE);
		}
		return convertView;
	}

}
