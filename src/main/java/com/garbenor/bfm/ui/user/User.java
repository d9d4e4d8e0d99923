/*
 * User model filled from JSON, with its id read from the keys named in idJsonKey. getName prefers
 * a remark stored in UserRemarkManager for this id over the server name, and getPicUrl returns the
 * thumbnail.
 */
package com.garbenor.bfm.ui.user;

import android.text.TextUtils;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey = "user_id,id")
public class User extends PicUrlObject{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared instance with id "0".
	 */
	public static User nullUser = new User("0");

	public String barcode;	
	public String phone;
	public String sex;
	public String pic;
	public String hi_limit;
	public String goods_price;
	public String is_need;
	public String thumb_pic;
	public String y_money;
	public String city;
	public String birthday;
	public String xiushang_activity_id;
	public String level_id;
	public String group_max;
	public boolean is_vip;
	
	/**
	 * Kept here as well as in the superclass so getName can fall back to it when no remark exists.
	 */
	private String name;
	
	
	public User(String id) {
		super(id);
	}
	
	@Override
	public String getName() {
		String str = UserRemarkManager.getInstance().getRemark(mId);
		// For example, a remark "Mom" is returned in place of the server name, and an empty remark
		// falls back to name.
		if(TextUtils.isEmpty(str)){
			str = name;
		}
		return str;
	}
	
	@Override
	public void setName(String name) {
		super.setName(name);
		this.name = name;
	}
	
	@Override
	public String getPicUrl() {
		return thumb_pic;
	}
	
	public String getBirthday() {
		return birthday;
	}
}
