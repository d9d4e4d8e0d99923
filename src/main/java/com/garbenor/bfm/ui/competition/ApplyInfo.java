package com.garbenor.bfm.ui.competition;

/**
 * Request data for the activity apply call. Empty optional fields are not sent.
 */
public class ApplyInfo {
	public String activity;				//活动id
	public String name;					//名字
	public String manifesto;			//宣言
	public String product_id;			//作品id
	public String video_url;			//视频地址
	public String pic;					//视频缩略图地址
	public String pic_arr;				//图片

}
