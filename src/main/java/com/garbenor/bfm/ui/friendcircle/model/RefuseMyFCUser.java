/*
 * Models a user row in a user list, built either from a bare user id or from a server JSON object.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import com.garbenor.core.PicUrlObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class RefuseMyFCUser extends PicUrlObject{

	private static final long serialVersionUID = 1L;
	
	private String thumb_pic;
	
	public RefuseMyFCUser(String user_id){
		super(user_id);
	}
	
	/**
	 * Missing user_id, name or pic become empty strings, since optString returns "" for an absent
	 * key. JsonParseUtils.parse then runs on this object after those three are set.
	 */
	public RefuseMyFCUser(JSONObject jsonObj) throws Exception{
		super(jsonObj.optString("user_id"));
		mName = jsonObj.optString("name");
		mPicUrl = jsonObj.optString("pic");
		JsonParseUtils.parse(jsonObj, this);
	}
	
	public String getThumb_pic() {
		return thumb_pic;
	}

	public void setThumb_pic(String thumb_pic) {
		this.thumb_pic = thumb_pic;
	}

}
