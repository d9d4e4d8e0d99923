/*
 * Holds a logged-in user's profile as public string fields, filled from the given JSON object by
 * JsonParseUtils.parse during construction.
 */
package com.garbenor.bfm.ui.account;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

/***
 * 用户登陆数据
 */
public class LoginUserData {
	/**id*/
	public String id ;
	/**姓名*/
	public String name;
	/**头像*/
	public String pic ;
	public String thumb_pic;
	/**注册时间*/
	public String reg_time ;
	/**设备*/
	public String device ;
	/**最后登陆时间*/
	public String last_login_time ;
	/**版本*/
	public String ver ;
	public String level_id;
	public String is_status ;
	public String is_vip ;
	public String sex;
	public String city;
	public String pwd ;
	
	public LoginUserData(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
	
}
