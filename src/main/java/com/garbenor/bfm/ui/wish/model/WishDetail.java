/*
 * Full wish record that adds description, end date, edit and state flags, related users, comments,
 * picture list, owner and goods to the summary fields.
 */
package com.garbenor.bfm.ui.wish.model;

import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.video.model.VideoComment;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 任务详情
 */

public class WishDetail extends Wish{
	
	private static final long serialVersionUID = 1L;
	
	
	
	public String desc;
	public  String end_date;
	public boolean is_edit;  // 是否可以编辑
	public  boolean is_finish;
	public  boolean is_end;
	
	/**
	 * The lists start empty, so readers see no null before parsing fills them; listItem names the
	 * element type the JSON parser builds.
	 */
	@JsonAnnotation(listItem = User.class)
	public List<User> userlist = new ArrayList<User>();
	
	@JsonAnnotation(listItem = VideoComment.class)
	public List<VideoComment> comm = new ArrayList<VideoComment>();
	
	@JsonAnnotation(listItem = String.class)
	public  List<String> pic_arr = new ArrayList<String>();
	
	@JsonAnnotation(listItem = User.class)
	public User userdata;
	
	@JsonAnnotation(listItem = Goods.class)
	public Goods goods_data;
	
	
	public WishDetail(String id) {
		super(id);
		
	}

}
