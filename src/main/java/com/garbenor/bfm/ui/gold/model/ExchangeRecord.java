/*
 * Holds one exchange record, built from JSON through JsonParseUtils.parse or from four explicit
 * values.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

//兑换记录,提现记录
public class ExchangeRecord {
	/**
	 * is_status is a string, so compare it by value: 0 pending, 1 done, 2 finished without
	 * exchange.
	 */
	public final static String EXCHANGE_UNDEAL="0";//等待处理状态
	public final static String EXCHANGE_DEAL="1";//完成处理状态
	public final static String EXCHANGE_UNFILL="2";//完成不能兑换状态
	
	public String store_id;
	public String price;
	public String is_status;
	public String name;
	public ExchangeRecord(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
	public ExchangeRecord(String store_id,String price,String is_status,String name){
		this.store_id = store_id;
		this.price = price;
		this.is_status = is_status;
		this.name = name;
	}
}
