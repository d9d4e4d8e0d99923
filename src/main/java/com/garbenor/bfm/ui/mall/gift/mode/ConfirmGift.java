/*
 * Carries the data for confirming a gift: one MallGoodsDetail in goods, with quantity, price,
 * type, remark, end time and server time, all kept as strings.
 */
package com.garbenor.bfm.ui.mall.gift.mode;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

public class ConfirmGift extends IDObject {
	private static final long serialVersionUID = 1L;
	public ConfirmGift(String id) {
		super(id);
	}
	public String remark;
	public String servertime;
	public String end_time;
	public String goods_num;
	public String userdata;
	public String type;
	public String price;
	@JsonAnnotation(listItem = MallGoodsDetail.class)
	public MallGoodsDetail goods;
}
