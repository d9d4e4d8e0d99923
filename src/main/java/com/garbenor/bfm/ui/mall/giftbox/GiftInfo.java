/*
 * Describes one gift record in the gift box: the goods and quantity, who sent or received it,
 * courier details, recipient, remark and payment state.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

public class GiftInfo extends IDObject {
	private static final long serialVersionUID = 1L;
	public GiftInfo(String id) {
		super(id);
	}
	public String status; //1:未发货  2:已发货 3:赠送中 
	public String time;
	public boolean from_self; // false为赠送给别人，true为收到的
	/**
	 * Declared separately from the id passed to the IDObject constructor.
	 */
	public String id;
	@JsonAnnotation(listItem = MallGoodsDetail.class)
	public MallGoodsDetail goods;
	public String goods_num;
	/**
	 * Price and goods_num are strings, ready to pass to GiftBaseInfoSectionAdapter.setData without
	 * parsing.
	 */
	public String price;
	
	public String im_id;
	public String im_name;
	public String express_company;  // 用于快递详情显示
	public String express_number;  // 用于快递详情显示
	public String express_status;  // 是否有物流状态
	// express_status 为 0 时为有物流状态   为 1 时为无物流状态
	
	public String username; // 收货人姓名
	public String user_id; // 收货人手机号
	public String remark;
	public boolean has_pay; // 是否已经支付
}
