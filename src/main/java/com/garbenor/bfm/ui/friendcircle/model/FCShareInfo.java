/*
 * Describes shared content by a string type code, id, image URL, text and an optional extra
 * string, and maps type codes to the activity class that displays that content.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.gold.LotteryActivity;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.ui.video.VideoHeartActivity;
import com.garbenor.bfm.ui.wish.WishDetailActivity;

import java.io.Serializable;

public class FCShareInfo implements Serializable{
	
	private static final long serialVersionUID = -1530968737362128091L;
	
	/**
	 * Type codes are digit strings compared with equals, not numbers.
	 */
	public static final String TYPE_NORMAL = "1";	// 1表示普通点点, 2表示视频点点, 3表示微心愿
	public static final String TYPE_PRODUCTION = "2";
	public static final String TYPE_WISH = "3";
	public static final String TYPE_ACTIVITY = "4";	// 比赛通告
	public static final String TYPE_ADVERTISEMENT = "5";	// 5公告
	public static final String TYPE_GOODS = "6";	// 商品 
	public static final String TYPE_LOTTERY = "7";	//摇一摇中奖记录
	public static final String TYPE_HEART = "8";	//心动瞬间
	
	public String type;
	public String id;
	public String imgUrl;
	public String text;
	public String extention;
	
	public FCShareInfo(String type , String id, String imgUrl, String text) {
		this.type = type;
		this.id = id;
		this.imgUrl = imgUrl;
		this.text = text;
	}
	
	public FCShareInfo(String type , String id, String imgUrl, String text, String extention) {
		this.type = type;
		this.id = id;
		this.imgUrl = imgUrl;
		this.text = text;
		this.extention = extention;
	}
	
	public FCShareInfo() {
	}
	
	/**
	 * Returns an activity for types 2, 4, 7, 3 and 8. Types 1, 5 and 6, or any other code, give
	 * null, so the caller gets no target for them. The type must be non-null because equals is
	 * called on it.
	 */
	public static Class<?> getJumpActivityClass(String type){
		return type.equals(TYPE_PRODUCTION) ? VideoDetailActivity.class : 
				type.equals(TYPE_ACTIVITY) ? MatchDetailActivity.class :
					type.equals(FCShareInfo.TYPE_LOTTERY) ? LotteryActivity.class : 
					type.equals(FCShareInfo.TYPE_WISH) ? WishDetailActivity.class : 
					type.equals(TYPE_HEART) ? VideoHeartActivity.class : null;
	}
	
}
