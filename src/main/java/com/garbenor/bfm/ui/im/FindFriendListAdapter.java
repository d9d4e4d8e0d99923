/*
 * Binds each suggested friend to a row showing avatar, VIP badge, name, gender tag, level icon,
 * contact name and a new marker, and wires the row's greeting icon. Tapping that icon opens a chat
 * when the user is already a friend or the greeting allowance check passes, recording each
 * greeting. Otherwise it shows a toast to VIP users or offers the VIP center to others. The
 * context is cast to Activity and, on the non-VIP path, to PullToRefreshActivity, so it must be
 * one for those taps to work.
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

public class FindFriendListAdapter extends SetBaseAdapter<FindFriend> {
	
	protected Context mContext;
	protected View.OnClickListener mListener;
	
	public FindFriendListAdapter(Context context,View.OnClickListener listener){
		mContext = context;
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled; every child is looked up and every field reset below on each call, so
		// no state from an earlier position survives.
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_find_friend_item);
		}
		
		CircleImageView ivAvatar = (CircleImageView)convertView.findViewById(R.id.img_head);
		ImageView ivVip = (ImageView) convertView.findViewById(R.id.ivVipIcon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView ivGender = (ImageView) convertView.findViewById(R.id.iv_gender);
		ImageView ivLevel = (ImageView) convertView.findViewById(R.id.iv_level);
		TextView tvCareer = (TextView) convertView.findViewById(R.id.tv_career);
		ImageView ivHi = (ImageView) convertView.findViewById(R.id.iv_hi);
		final ImageView ivNew = (ImageView) convertView.findViewById(R.id.iv_new);
		
		// mListObject is the list held by the base adapter, and position indexes straight into it.
		final FindFriend friend = mListObject.get(position);
		
		// A new listener per bind captures this row's friend, so a recycled row greets the right
		// person.
		ivHi.setOnClickListener(new View.OnClickListener() {
            
			@Override 
			public void onClick(View v) {
				boolean can_hi = false;
				// Friends skip the allowance check; for anyone else BUtils.checkHiTimes decides,
				// keyed by the friend's id.
				if(IMKernel.getInstance().isFriend(friend.getId())){
					can_hi = true;
				}else {
					can_hi = BUtils.checkHiTimes(friend.getId());
				}
				if (can_hi) {
					// Recorded before the chat opens, so each allowed greeting counts toward the
					// allowance.
					BUtils.saveHiTimes(friend.getId());
					
					Bundle b = new Bundle();
					// The friend's level id is passed to the chat screen under the key "typeid".
					b.putString("typeid", friend.level_id);
					ActivityType.launchChatActivity((Activity)mContext, 1, friend.getId(), friend.name, b);
				}else {
					User user = (User) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
					// If the local user's card cannot be loaded or has no hi_limit, the tap does
					// nothing.
					if(user != null && user.hi_limit != null){
						if(user.is_vip == true){
							Toast.makeText(mContext, mContext.getString(R.string.video_toast_hi_empty), Toast.LENGTH_SHORT).show();
						}else{
							((PullToRefreshActivity) mContext).showYesNoDialog(R.string.gold_tixian_when_chongzhi, R.string.video_toast_hi_null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										// Launched for a result with request code 1374, which
										// comes back to the hosting activity's result handler.
										SystemUtils.launchActivityForResult((Activity)mContext, VIPCenterActivity.class, 1374);
									} 
								}
							});
						}
					}
				}
			}
		});
		
		XApplication.setBitmap(ivAvatar, friend.thumb_pic, R.drawable.avatar_user);
		// Only the value 1 counts as VIP; any other number hides the badge.
		if(friend.is_vip == 1){
			//是VIP 显示VIP的图标
			ivVip.setVisibility(View.VISIBLE);
		}else{
			//不是VIP
			ivVip.setVisibility(View.GONE);
		}
		tvName.setText(friend.name);
		// Any other sex value shows no gender image.
		if(friend.sex.equals("1")){
			//男
			ivGender.setImageResource(R.drawable.tag_male);
		}else if(friend.sex.equals("2")){
			//女
			ivGender.setImageResource(R.drawable.tag_female);
		}else{
			ivGender.setImageDrawable(null);
		}
		BUtils.setLevelIcon(ivLevel, friend.level_id);
		tvCareer.setText(mContext.getString(R.string.im_find_friend_from,friend.contact_name));
		
		if(friend.is_new){
			ivNew.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift between new and old entries.
			ivNew.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
