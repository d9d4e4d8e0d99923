/*
 * Holds one comment on a video: its author, the content and time, a VIP marker, an optional user
 * being replied to, and type, production and wish ids.
 */
package com.garbenor.bfm.ui.video.model;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey="id")
public class VideoComment extends IDObject{
	
	private static final long serialVersionUID = 1L;

	public VideoComment(String id) {
		super(id);
	}

	/** 用戶名  */
	public String name;
	// 用户id
	public String user_id;
	/** 图片  */
	public String pic;
	/** 缩略头像  */
	public String thumb_pic;
	/** 评论内容  */
	public String content;
	/** 时间  */
	public String time;
	/** 是否为VIP  */
	public int is_vip;
	/** 回复用户id  */
	public String reply_uid;
	/** 回复用户名  */
	public String reply_uname;
	
	public String type;
	
	
	public String production_id;
	
	public String wish_id;

	/**
	 * Prints the author, content, time, VIP and reply fields. The type, production_id and wish_id
	 * fields are left out, so two comments that differ only in those fields print the same.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("VideoComment{");
		sb.append("name='").append(name).append('\'');
		sb.append(", user_id='").append(user_id).append('\'');
		sb.append(", pic='").append(pic).append('\'');
		sb.append(", thumb_pic='").append(thumb_pic).append('\'');
		sb.append(", content='").append(content).append('\'');
		sb.append(", time='").append(time).append('\'');
		sb.append(", is_vip=").append(is_vip);
		sb.append(", reply_uid='").append(reply_uid).append('\'');
		sb.append(", reply_uname='").append(reply_uname).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
