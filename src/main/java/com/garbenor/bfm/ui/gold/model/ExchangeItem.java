/*
 * Holds one exchangeable item as public strings, which the JSON constructor leaves to
 * JsonParseUtils.parse to fill.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

//物品
public class ExchangeItem {
public String store_id;
public String name;
public String price;
public String pic;
public String thumb_pic;
public String is_virtual;
public ExchangeItem(JSONObject jo){
	JsonParseUtils.parse(jo, this);
}

}
