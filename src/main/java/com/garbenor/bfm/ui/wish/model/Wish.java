/*
 * Summary model of a wish whose id comes from the JSON "id" key named in the class annotation and
 * is handed to IDObject. Counts, times and the owner are kept as raw strings as received.
 */
package com.garbenor.bfm.ui.wish.model;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;

/**
 * @Description: 任务的model
 */
@JsonImplementation(idJsonKey="id")
public class Wish extends IDObject{


	
	public Wish(String id) {
		super(id);
	}
	
	public  String name;
	public  String type;
	public  String time;
	public  String pic;
	public  String video_url;
	public  String total_num;
	public  String finish_num;
	public  String user_id;
	public  String user_thumb_pic;
	public  boolean can_wish; // 我是否给它点赞了
	
	


	/**
	 * Leaves out can_wish and the id held by the superclass.
	 */
	@Override
	public String toString() {
		return "Wish{" +
				"name='" + name + '\'' +
				", type='" + type + '\'' +
				", time='" + time + '\'' +
				", pic='" + pic + '\'' +
				", video_url='" + video_url + '\'' +
				", total_num='" + total_num + '\'' +
				", finish_num='" + finish_num + '\'' +
				", user_id='" + user_id + '\'' +
				", user_thumb_pic='" + user_thumb_pic + '\'' +
				'}';
	}
}
