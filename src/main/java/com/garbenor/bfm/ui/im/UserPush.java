/*
 * Plain holder, keyed by an id, for one user entry in the pushed-user list.
 */
package com.garbenor.bfm.ui.im;

import com.garbenor.core.IDObject;

public class UserPush extends IDObject{

	public UserPush(String id) {
		super(id);
	}

	public String name,pic,career_id,career_name,sex,level_id;
	public boolean is_new;
	public String position,thumb_pic;
	public int is_vip;
}
