/*
 * Holds one rebate entry; the no-argument constructor leaves every field null, the JSON one leaves
 * filling them to JsonParseUtils.parse.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

//返利记录
public class RebateRecord {
	public String username;
	public String rebate;//返金额
	public String time;
	public String level;
	public String priceset_id;
	public String remark;
	public RebateRecord(){
		
	}
	public RebateRecord(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
}
