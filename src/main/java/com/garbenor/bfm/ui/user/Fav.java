/*
 * Plain holder for a favorite entry. getTypeString maps the type codes "1", "2" and "3" to fixed
 * labels and any other code to a fourth label.
 */
package com.garbenor.bfm.ui.user;

public class Fav {
	public String 				type;
	public String 				name;
	public String 				pic;
	public String 				url;
	public String 				data_id;
	
	public String getTypeString(){
		if(type.equals("1")){
			return "作品";
		}else if(type.equals("2")){
			return "广告";
		}else if(type.equals("3")){
			return "活动";
		}else{
			return "心愿";
		}
	}
}
