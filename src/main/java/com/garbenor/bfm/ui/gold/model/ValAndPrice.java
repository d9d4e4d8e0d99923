/*
 * One price option whose val, price and id are filled from JSON; YunbiAdapter shows val and price.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class ValAndPrice {
public String val;
public String price;
public String id;

public ValAndPrice(JSONObject jo){
	JsonParseUtils.parse(jo, this);
}
}
