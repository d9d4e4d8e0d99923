package com.garbenor.bfm.ui.friendcircle.model;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of a mood: the picture and its thumbnail (keys "pic" and "thumb_pic").
 */
public class FriendCirclePhoto implements Serializable{
	private static final long serialVersionUID = 1L;
	private String pic;
	private String thumb_pic;

	public FriendCirclePhoto() {
		super();
	}

	public FriendCirclePhoto(JSONObject jsonObj) throws Exception{
		JsonParseUtils.parse(jsonObj, this);
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getThumb_pic() {
		return thumb_pic;
	}

	public void setThumb_pic(String thumb_pic) {
		this.thumb_pic = thumb_pic;
	}

	/**
	 * The photo as the publish request sends it: {"pic":..,"thumb_pic":..}.
	 */
	public String toJsonString() throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("pic", pic == null ? "" : pic);
		jo.put("thumb_pic", thumb_pic == null ? "" : thumb_pic);
		return jo.toString();
	}
}
