/*
 * One reward entry on a post, keyed by user id, with the same remark-first display name and
 * id-based equality as the like entries.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import android.text.TextUtils;

import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 赏逻辑表
 */
public class FriendCircleReward implements Serializable   {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String name;
	
	public FriendCircleReward() {
		super();
	}
	
	public FriendCircleReward(JSONObject jsonObj) throws Exception{
		JsonParseUtils.parse(jsonObj, this);
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		// A non-empty remark from UserRemarkManager wins; otherwise the stored name is returned,
		// which may be null.
		String remark = UserRemarkManager.getInstance().getRemark(user_id);
		if(TextUtils.isEmpty(remark)){
			remark = name;
		}
		return remark;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof FriendCircleReward){
			FriendCircleReward reward = (FriendCircleReward)o;
			// Names are ignored here, so two entries with the same user id are equal.
			if(reward.getUser_id().equals(user_id)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "FriendCircleReward [user_id=" + user_id + ", name=" + name + "]";
	}
	
}
