/*
 * Holds one return record as a data object keyed by id, with its goods, processing details and a
 * list of picture entries. The JsonAnnotation marks tell the JSON reader which element type to
 * build for each field.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

public class ReturnsList extends IDObject{
	
	private static final long serialVersionUID = 1L;

	public ReturnsList(String id) {
		super(id);
	}
	
	@JsonAnnotation(listItem=MallGoodsDetail.class)
	public  MallGoodsDetail goods;
	
	public String remark;     //备注
	public String deal_time;   //操作时间
	public String type;        //退货类型
	public String status;      //退货状态
	public String status_id;     //退货状态id
	public String deal_info;    //操作信息
	public String reason;       //退货原因
	
	@JsonAnnotation(listItem=String.class)
	public List<String> pic_arr = new ArrayList<String>();

	
}
