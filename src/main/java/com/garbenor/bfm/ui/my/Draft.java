/*
 * Record of an entry tied to an activity and a production, holding a title, manifesto, time,
 * photos, video path, duration and an is_photo flag. The photo list starts empty rather than null.
 */
package com.garbenor.bfm.ui.my;

import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.IDObject;

import java.util.ArrayList;
import java.util.List;

public class Draft extends IDObject{
	private static final long serialVersionUID = 1L;
	public String activity_id ;
	public String activity_name ;
	public String production_id ;
	public String title ;// 作品名称
	public String manifesto ;
	public boolean is_photo ;
	public List<UserDetail.Photo> photos = new ArrayList<UserDetail.Photo>();
	public String time;
	public long duration ;
	public String videoPath ;
	public Draft(String id) {
		super(id);
	}
}
