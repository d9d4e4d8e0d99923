/*
 * Holds the Yunbi page data; the annotation on pricesetlist makes the parser build each element as
 * a ValAndPrice, the type YunbiAdapter displays.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import java.util.List;

import org.json.JSONObject;

//获取云币
public class YunbiIndex {
public YunbiIndex(JSONObject jo){
	JsonParseUtils.parse(jo, this);
}
public String y_money;
public String user_id;
@JsonAnnotation(listItem = ValAndPrice.class)
public List<ValAndPrice> pricesetlist;

}
