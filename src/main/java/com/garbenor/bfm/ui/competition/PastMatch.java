/*
 * A past competition whose id comes from the JSON key activity_id, as @JsonImplementation
 * declares. It has display fields and a ranking list whose items the annotation parses as User.
 */
package com.garbenor.bfm.ui.competition;

import com.garbenor.bfm.ui.user.User;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;

import java.util.List;

/***
 * 以往的活动比赛
 */
@JsonImplementation(idJsonKey="activity_id")
public class PastMatch extends IDObject {
	/**标题*/
	public String title;
	/**多少人*/
	public String number;
	/**开始时间*/
	public String time;
	public String pic;
	/**表演视频*/
	public String video_url;
	
	private static final long serialVersionUID = 1L;

	@JsonAnnotation(listItem=User.class)
	public List<User> ranklist;
	
	public PastMatch(String id) {
		super(id);
	}
}
