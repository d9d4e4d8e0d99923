/*
 * Describes one variant of a goods item, identified by color and size, with its own price, remark
 * and stock count.
 */
package com.garbenor.bfm.ui.mall.gift.mode;

import com.garbenor.core.IDObject;

/*********************************
 * 礼物子参数
 *********************************/
public class GoodsAttach extends IDObject{
	public GoodsAttach(String id) {
		super(id);
	}
	public String remark;
	public String price;
	public String color;
	public String size;
	public String remain_num; // 库存
}
