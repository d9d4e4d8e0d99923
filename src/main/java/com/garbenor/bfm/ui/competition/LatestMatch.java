/*
 * Holds the latest competition parsed by JsonParseUtils. is_end and is_join are string flags, and
 * endtime is in seconds.
 */
package com.garbenor.bfm.ui.competition;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/***
 * 最新的一场比赛活动
 */
public class LatestMatch {
	public String activity_id;
	public String title;
	public String pic;
	public String content;
	public long endtime;
	public String is_end;
	public String is_join;
	
	public LatestMatch(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}
}
