/*
 * Holds one activity's details, keyed by the activity_id JSON field. is_join and is_end are
 * "1"/"0" strings checked against the constants below, and MatchDetailActivity uses the other
 * fields to fill its page, buttons and red-packet button.
 */
package com.garbenor.bfm.ui.competition;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey="activity_id")
public class MatchDetail extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	public static final String STATUS_JOINED = "1";
	public static final String STATUS_UNJOIN = "0";
	
	/**
	 * STATUS_END has the same value as STATUS_JOINED, so which constant applies depends only on
	 * the field it is compared with.
	 */
	public static final String STATUS_END = "1";
	public static final String STATUS_UNEND = "0";
	
	public String title;
	public String pic;
	public String content;
	
	public String is_join;
	public String is_end;
	public long endtime;
	public String start_time;
	
	public String im_id;
	public String im_name;
	
	public boolean has_prize;
	public boolean has_red;
	public String prize_video_url;
	public boolean is_start;
	
	public MatchDetail(String id) {
		super(id);
	}
	
}
