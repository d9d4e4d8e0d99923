/*
 * Holds one red packet's detail as parsed from the detail request, with the users who claimed it
 * in list, whose item type comes from the annotation. Counts stay strings and are compared as text
 * by GroupRedTopAdapter, and end_time minus time is shown as the elapsed span.
 */
package com.garbenor.bfm.ui.im;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

public class GroupRedpacketsDetail extends IDObject{
	
	public String type;
	public long time;
	public String total_num;
	public long end_time;
	public String get_num;
	public String price;
	public boolean has_receive;
	public String info;
	public String user_id;
	public String user_name;
	public String user_pic;
	@JsonAnnotation(listItem = GroupRedpacketsUser.class)
	public List<GroupRedpacketsUser> list = new ArrayList<GroupRedpacketsUser>();
	
	public GroupRedpacketsDetail(String id) {
		super(id);
	}
	
}
