/*
 * Holds one match parsed from JSON, whose id may come from the activity_id or the id key.
 * TYPE_NOMAL, TYPE_ENDED and TYPE_JOINED all equal "1", and TYPE_UNJOUN and TYPE_UNEND equal "0",
 * so which field is compared decides the meaning.
 */
package com.garbenor.bfm.ui.rank;

import com.garbenor.bfm.ui.user.User;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;

import java.util.ArrayList;
import java.util.List;

@JsonImplementation(idJsonKey = "activity_id,id")
public class Match extends IDObject{
	
	/**
	 * 正常，未报名，已结束，已报名
	 */
	public static final String TYPE_NOMAL = "1",TYPE_UNJOUN = "0",TYPE_ENDED = "1",TYPE_JOINED = "1";
	/**
	 * 心跳，未结束
	 */
	public static final String TYPE_HEART = "2",TYPE_UNEND = "0";
	
	private static final long serialVersionUID = 1L;
	
	public String pic,title,number,time;
	public String act_type,is_join,is_end;
	public String join_num;
	public boolean is_start;
	public boolean has_red;
	public String start_time;//开始时间
	public String video_url;
	
	/**
	 * Starts empty so it is not null until assigned; the annotation names User as the item type.
	 */
	@JsonAnnotation(listItem = User.class)
	public List<User> ranklist = new ArrayList<User>();	
	
	public Match(String id) {
		super(id);
	}
}
