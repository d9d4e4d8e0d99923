/*
 * One like on a friend-circle post, identified by user id. Its display name prefers the viewer's
 * remark for that user over the stored name.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import android.text.TextUtils;

import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 点赞表
 */
public class FriendCirclePraise implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String name;
	
	public FriendCirclePraise() {
		super();
	}

	public FriendCirclePraise(JSONObject jsonObj) throws Exception{
		JsonParseUtils.parse(jsonObj, this);
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		// The remark is looked up on every call, so a remark changed later shows without
		// re-parsing.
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
		// Two likes are equal when their user ids match, whatever their names.
		// FriendCircleRecord.deletePraise relies on this to find the entry to remove.
		if(o instanceof FriendCirclePraise){
			FriendCirclePraise praise = (FriendCirclePraise)o;
			if(praise.getUser_id().equals(user_id)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "FriendCirclePraise [user_id=" + user_id + ", name=" + name + "]";
	}
}
