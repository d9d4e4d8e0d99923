/*
 * One VIP price option, whose val, price and id are filled from JSON by JsonParseUtils.parse.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class VIP {
public String val;
public String price;
public String id;
public VIP(JSONObject jo) {
	JsonParseUtils.parse(jo, this);
}
}
