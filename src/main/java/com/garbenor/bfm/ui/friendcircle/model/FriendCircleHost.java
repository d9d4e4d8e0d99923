/*
 * Settings for a friend-circle owner. The id, name and picture URL are read from fixed JSON keys,
 * and the thumbnail, cover, signature and new-message count are then filled by
 * JsonParseUtils.parse.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈个人设置
 *
 */
public class FriendCircleHost extends PicUrlObject{
	
	private static final long serialVersionUID = 1L;

	private String upic; // 用户图像微缩图
	private String cover; // 封面图
	private String sign;   //个性签名
	public String getUpic() {
		return upic;
	}
	public void setUpic(String upic) {
		this.upic = upic;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public int getNewmsg() {
		return newmsg;
	}
	public void setNewmsg(int newmsg) {
		this.newmsg = newmsg;
	}
	/**
	 * Count of new messages; it is 0 until parsed or set.
	 */
	private int newmsg;
	
	public FriendCircleHost(String id) {
		super(id);
	}
	
	public FriendCircleHost(JSONObject jsonObj) throws JSONException{
		// optString with a null fallback leaves the id, name and picture null when their keys are
		// missing, instead of throwing.
		super(jsonObj.optString("user_id",null));
		mName = jsonObj.optString("name",null);
		mPicUrl = jsonObj.optString("pic",null);
		JsonParseUtils.parse(jsonObj, this);
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	

}
