/*
 * Holds one video item together with the users who loved it and its comments. Both lists start
 * empty rather than null, so code can iterate them before any parsing fills them. The nested
 * HeartUserData is a User with added money and vip_time strings.
 */
package com.garbenor.bfm.ui.video.model;

import com.garbenor.bfm.ui.user.User;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

public class HeartVideoData extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public static final String STATUS_UNEND = "0";
	public static final String STATUS_END = "1";
	
	/**
	 * The annotation gives the element class of each list, because generic list types are erased
	 * at runtime.
	 */
	@JsonAnnotation(listItem=HeartUserData.class)
	public List<HeartUserData> love = new ArrayList<HeartUserData>();
	@JsonAnnotation(listItem=VideoComment.class)
	public List<VideoComment> comm = new ArrayList<VideoComment>();
	public String title;
	public String start_time;
	public boolean is_start;
	/**
	 * Kept as a string that is meant to match STATUS_UNEND or STATUS_END, and it starts at the
	 * not-ended value "0".
	 */
	public String is_end = "0";
	public String pic;
	public String desc;
	public String im_id;
	public String im_name;
	public boolean is_love;
	public String video_url;
	public long endtime;// 结束时间 距离开始的毫秒
	public int servertime; // 当前服务器时间（秒）
	public boolean has_red;
	
	public String y_money;
	
	public HeartVideoData(String id) {
		super(id);
	}
	
	public static class HeartUserData extends User{

		private static final long serialVersionUID = 1L;
		
		public String money;
		public String vip_time;
		
		public HeartUserData(String id) {
			super(id);
		}
	}

}
