/*
 * Holds a user's summary, filled from JSON by JsonParseUtils.parse; servertime is the only int
 * field, the rest are strings.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

//获取云币保护信息
public class GoldIndex {
public int servertime;
public String user_id;
public String web_name;
public String web_url;
public String y_money;
public String vip_time;
public String is_vip;
public String is_perfect;
public GoldIndex(JSONObject jo){
	JsonParseUtils.parse(jo, this);
}
}
