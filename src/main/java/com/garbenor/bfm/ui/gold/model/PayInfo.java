/*
 * Holds one of the user's payment accounts, built empty or from JSON via JsonParseUtils.parse.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONObject;

//我的收款方式
public class PayInfo  implements Serializable{
	/**
	 * A fixed id keeps serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	public String price;
	public String pay_account;//收款账号
	public String bank_where;//	开户行名字
	public String pay_type;//	什么类型
	public String pay_type_name;//什么类型名字
	public PayInfo(){
		
	}
	public PayInfo(JSONObject jo) {
		JsonParseUtils.parse(jo, this);
	}
}
