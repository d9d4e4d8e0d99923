/*
 * Holds one income or expense record as five public strings filled from JSON by
 * JsonParseUtils.parse.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

//收支记录
public class InOut {
public String name;
public String store_id;
public String price;
public String type;
public String time;
public InOut(JSONObject jo){
	JsonParseUtils.parse(jo, this);
}
}
