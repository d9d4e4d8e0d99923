/*
 * Holds one record filled from JSON; is_status is a string compared by value with the two
 * constants, 0 pending and 1 done.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class TixianRecord {
	public final static String TIXIAN_UNDEAL="0";//等待处理状态
	public final static String TIXIAN_DEAL="1";//完成处理状态
	public String y_money;
	public String price;
	public String is_status;
	public TixianRecord(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}
}
