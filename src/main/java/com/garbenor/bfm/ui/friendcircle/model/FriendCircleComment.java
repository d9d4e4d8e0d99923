/*
 * Holds one comment on a mood, built either from an id alone or from a JSON object, with a getter
 * and setter per field. The reply fields and the unsent draft sit beside the comment's own author,
 * text and time.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import android.text.Editable;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/**
 * A comment on a mood; a reply names the user it answers. The id comes from "comm_id".
 */
public class FriendCircleComment extends IDObject{
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String name;
	private String content;
	private long time;
	private String reply_user_id;
	private String reply_user_name;
	/**
	 * Because this field is transient, serializing the comment drops the unsent text, and a copy
	 * read back has null here.
	 */
	private transient Editable notSent;	// 未发送出去的回复内容

	public FriendCircleComment(String id) {
		super(id);
	}

	public FriendCircleComment(JSONObject jsonObj) throws Exception{
		// A missing "comm_id" gives a null id, since optString falls back to null. The JSON is
		// then passed to JsonParseUtils.parse with this object, and any exception it throws
		// reaches the caller.
		super(jsonObj.optString("comm_id", null));
		JsonParseUtils.parse(jsonObj, this);
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getReply_user_name() {
		return reply_user_name;
	}

	public void setReply_user_name(String reply_user_name) {
		this.reply_user_name = reply_user_name;
	}

	public Editable getNotSent() {
		return notSent;
	}

	public void setNotSent(Editable notSent) {
		this.notSent = notSent;
	}
}
