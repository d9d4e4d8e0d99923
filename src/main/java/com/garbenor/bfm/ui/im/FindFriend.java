/*
 * Plain data record for one suggested friend, keyed by the inherited id, with public profile
 * fields the list adapter reads directly.
 */
package com.garbenor.bfm.ui.im;

import com.garbenor.core.IDObject;

public class FindFriend extends IDObject{ 
	
	public String sex;
	public String position;
	public int is_vip;
	public String contact_name;
	public String career_id;
	public String career_name;
	public String level_id;
	public String thumb_pic; 
	public String pic;
	public String name;
	public boolean is_new;
	

	public FindFriend(String id) {
		super(id);
	}
}
