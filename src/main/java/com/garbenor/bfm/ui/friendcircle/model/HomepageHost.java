/*
 * Header settings for a user's homepage. The id, name and picture URL are read from fixed JSON
 * keys, then the cover, signature and friend flag are filled by JsonParseUtils.parse.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页个人设置
 *
 */
public class HomepageHost extends PicUrlObject{
	
	private static final long serialVersionUID = 1L;

	private String cover; // 封面图
	private String sign;   //个性签名
	
	/**
	 * False unless the parsed JSON or setIs_friend sets it.
	 */
	private boolean is_friend;
	
	

	public HomepageHost(String id) {
		super(id);
	}
	
	public HomepageHost(JSONObject jsonObj) throws JSONException{
		// Missing keys leave the id, name and picture null rather than throwing.
		super(jsonObj.optString("user_id",null));
		mName = jsonObj.optString("name",null);
		mPicUrl = jsonObj.optString("pic",null);
		JsonParseUtils.parse(jsonObj, this);
	}
	
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

	public boolean isIs_friend() {
		return is_friend;
	}

	public void setIs_friend(boolean is_friend) {
		this.is_friend = is_friend;
	}
	

}
