/*
 * Holds one lottery result keyed by the id given to IDObject; it has no JSON constructor, so
 * callers set the public fields.
 */
package com.garbenor.bfm.ui.gold.model;

import com.garbenor.core.IDObject;

public class LotteryPrizeRecord extends IDObject{
	
	public String lotteryn_name;
	public String is_win;//是否中奖
	public String money;	//中奖金额
	public String time;
	public String user_id;
	
	public LotteryPrizeRecord(String id) {
		super(id);
	}
}
