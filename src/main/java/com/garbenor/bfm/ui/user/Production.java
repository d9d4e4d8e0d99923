/*
 * Holds one of a user's entries in an activity, parsed from JSON: its picture, whether it is a
 * video or a photo, an optional video URL, the activity it belongs to and its standing in that
 * activity's ranking.
 */
package com.garbenor.bfm.ui.user;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey="production_id,id")
public class Production extends IDObject{

	private static final long serialVersionUID = 1L;

	public String pic;
	public String data_type;	//1 视频，2 照片
	public long time;
	public String manifesto;
	public String vote_nub;
	
	public String video_url;
	public String activity_name;
	
	/**
	 * Starts as a placeholder with id "0", so readers such as ProductionAdapter still find an
	 * object here if parsing leaves the field untouched.
	 */
	@JsonAnnotation(listItem=ActivityData.class)
	public ActivityData activity_data = new ActivityData("0");
	/**
	 * Also defaults to an id "0" placeholder, so income and popularity can be read without a null
	 * check.
	 */
	@JsonAnnotation(listItem=Rank.class)
	public Rank ranklist = new Rank("0");
	
	public Production(String id) {
		super(id);
	}
	
	public static class ActivityData extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public String title;
		public long star_time;
		public long end_time;
		
		public ActivityData(String id) {
			super(id);
		}
	}
	
	public static class Rank extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public String activity_id;
		public String synthetical;
		public String income;			//财富值
		public String popularity;		//人气
		public String user_id;
		
		public Rank(String id) {
			super(id);
		}
	}
}
