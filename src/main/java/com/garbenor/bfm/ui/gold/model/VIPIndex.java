/*
 * Holds the VIP page data, including the priceset list, whose annotation tells the parser to build
 * each element as a VIP.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import java.util.List;

import org.json.JSONObject;

//获取VIP保护信息
public class VIPIndex {
public String y_money;
public String is_vip;
public String vip_time;
@JsonAnnotation(listItem = VIP.class)
public List<VIP> priceset;//价格列表


public VIPIndex(JSONObject jo) {
	JsonParseUtils.parse(jo, this);
}
}
