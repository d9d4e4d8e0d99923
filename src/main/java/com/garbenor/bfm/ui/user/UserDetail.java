/*
 * Extends User with profile fields (career, housing, marriage, income, cars and others), ranking
 * numbers, and three lists of goods, gifts and ads. JsonAnnotation names each list's item class
 * for parsing, and a nested Photo type holds a picture with its thumbnail.
 */
package com.garbenor.bfm.ui.user;

import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

public class UserDetail extends User{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Picture entry keyed by id; pic and thumb_pic hold the full-size and thumbnail references.
	 */
	public static class Photo extends IDObject{
		private static final long serialVersionUID = 1L;

		public String pic;
		public String thumb_pic;

		public Photo(String id) {
			super(id);
		}
		
	}
	
	public String position;
	public String background;
	
	public String career_id;
	public String career_name;
	
	public String housing_id;
	public String housing_name;
	
	public String marriage_id;
	public String marriage_name;
	
	public String revenue_id;
	public String revenue_name;
	
	public String cars_id;
	public String cars_name;

	public String like_num;
	public String user_height;
	public String most_want;
	public String explain;
	public String live_city;
	public long synthetical;
	public long popularity;
	public long income;
	public String last_do_time;
	public String pay_yun_num;
	public String is_status;
	
	@JsonAnnotation(listItem = MallGoodsDetail.class)
	public List<MallGoodsDetail> goods_list=new ArrayList<MallGoodsDetail>();
	
	@JsonAnnotation(listItem=Gift.class)
	public List<Gift> gift_list = new ArrayList<Gift>();
	
	@JsonAnnotation(listItem = Advertisment.class)
	public List<Advertisment> ad=new ArrayList<Advertisment>();
	
	public UserDetail(String id) {
		super(id);
	}
	
}
