package com.garbenor.bfm.ui.friendcircle.model;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * A friend-circle notice: type "1" comment, "2" praise, "3" mention, "4" reward, about the mood
 * share_id. The id comes from "share_notice_id", the key the clear request sends.
 */
public class FriendCircleMessage extends IDObject{
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String name;
	private String type;
	private String info;
	private long time;
	private String share_id;
	private String share_pic;
	private String content;

	public FriendCircleMessage(JSONObject jsonObj) throws Exception{
		super(jsonObj.optString("share_notice_id", null));
		JsonParseUtils.parse(jsonObj, this);
	}

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getInfo() {
		return info;
	}

	public long getTime() {
		return time;
	}

	public String getShare_id() {
		return share_id;
	}

	public String getShare_pic() {
		return share_pic;
	}

	public String getContent() {
		return content;
	}
}
