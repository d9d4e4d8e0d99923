/*
 * Serializable product attached to a wish; price and quantity are kept as strings.
 */
package com.garbenor.bfm.ui.wish.model;

import java.io.Serializable;

public class Goods implements Serializable {
	
	public String id;     //商品id
	public String name;   //商品名称
	public String pic;    //商品图片
	public String price;  //商品价格
	public String total_num;   //商品数量
	

}
