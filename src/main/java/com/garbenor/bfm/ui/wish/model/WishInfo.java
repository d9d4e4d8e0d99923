/*
 * Serializable form data for publishing a wish, covering media, text, type, date, extra pictures
 * and chosen goods; toString leaves out the goods fields and total_num.
 */
package com.garbenor.bfm.ui.wish.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 发布许愿中的愿望信息信息
 */

public class WishInfo implements Serializable{
	

	
	public String activity;
	public String video_url;
	public String pic;
	public String name;
	public String desc;
	public String type;
	public String date;
	public List<String> pic_arr = new ArrayList<String>();
	
	public String goods_id;
	public String goods_pic;
	public String goods_price;
	public String goods_name;
	public String total_num;
	
	
	@Override
	public String toString() {
		return "WishInfo{" +
				"activity='" + activity + '\'' +
				", video_url='" + video_url + '\'' +
				", pic='" + pic + '\'' +
				", name='" + name + '\'' +
				", desc='" + desc + '\'' +
				", type='" + type + '\'' +
				", date='" + date + '\'' +
				", pic_arr='" + pic_arr + '\'' +
				'}';
	}


	/**
	 * Quotes each entry and separates entries with commas inside brackets: a list of a.jpg and
	 * b.jpg gives ["a.jpg","b.jpg"], and an empty list gives [].
	 */
	public String getPicArr(){
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < pic_arr.size(); i++){
			sb.append("\"");
			sb.append(pic_arr.get(i));
			sb.append("\"");
			if (i < pic_arr.size() - 1){
				sb.append(",");
			}
		}
		sb.append("]");
		return  sb.toString();
	}
	
}
