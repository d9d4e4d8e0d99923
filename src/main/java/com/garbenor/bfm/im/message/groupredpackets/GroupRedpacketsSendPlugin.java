/*
 * Adds a group red-packet entry to the chat's send-plugin menu that opens
 * SendGroupRedpacketsActivity. The group type chosen at construction decides where the member
 * count comes from. For type 2 it is read from the IM kernel's cached group. For type 3,
 * setMemberCount and setGroupName must be called before the entry is used.
 */
package com.garbenor.bfm.im.message.groupredpackets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.im.SendGroupRedpacketsActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.SendPlugin;

public class GroupRedpacketsSendPlugin extends SendPlugin{

	public int RequestCode = 110;
	
	private String memberCount;
	private String groupName;
	
	/** 群类型. 2:有群ID的群， 3：无群ID的群*/
	private int groupType;
	
	
	public GroupRedpacketsSendPlugin(int type){
		super(BUtils.getString(R.string.im_chat_send_plugin_group_redpackets), R.drawable.chat_more_wallet);
		this.groupType = type;
	}
	
	@Override
	public boolean isHideEditPullUpView() {
		return false;
	}
	
	@Override
	public int getSendType() {
		return 0;
	}
	
	@Override
	public int getLaunchActivityRequestCode() {
		return RequestCode;
	}

	/**
	 * Needed only for type 3, where it is passed on unchanged as the count.
	 */
	public void setMemberCount(String memberCount){
		this.memberCount = memberCount;
	}
	
	public void setGroupName(String groupName){
		this.groupName = groupName;
	}
	
	@Override
	public void startActivityForResult(Activity activity, int requestCode, Bundle option) {
		String groupId = option.getString("id");
		if (groupType == 2) {
			// Type 2 relies on the group being cached in IMKernel for this id, and turns its
			// member count into a string.
			String count = String.valueOf(IMKernel.getInstance().getGroup(groupId).getMemberCount());
			SendGroupRedpacketsActivity.startActivity(activity, groupId, count, groupType);
		}else if (groupType == 3) {
			// For type 3, a missing member count or group name means the tap does nothing, with no
			// message shown.
			if (TextUtils.isEmpty(memberCount) || TextUtils.isEmpty(groupName)) {
				return;
			}
			SendGroupRedpacketsActivity.startActivity(activity, groupId, memberCount, groupType, groupName);
		}
	}

	@Override
	public XMessage onActivityResult(int resultCode, int requestCode, Intent data) {
		return null;
	}

	@Override
	public XMessage onCreateXMessage() {
		return null;
	}

}
