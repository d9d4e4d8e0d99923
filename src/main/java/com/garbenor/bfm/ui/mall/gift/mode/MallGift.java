/*
 * Groups the gift mall's home data: module entries, hot, new and recommended goods, the top level
 * of the category tree, and a zero_pic image reference.
 */
package com.garbenor.bfm.ui.mall.gift.mode;

import com.garbenor.utils.JsonAnnotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MallGift implements Serializable {
	public String zero_pic;

	/**
	 * Every list is initialized empty, and its JsonAnnotation names the class each element is read
	 * as.
	 */
	@JsonAnnotation(listItem = Module.class)
	public List<Module> module = new ArrayList<Module>();
	
	@JsonAnnotation(listItem = MallGoodsDetail.class)
	public List<MallGoodsDetail> hot = new ArrayList<MallGoodsDetail>();
	
	@JsonAnnotation(listItem = MallGoodsDetail.class)
	public List<MallGoodsDetail> news = new ArrayList<MallGoodsDetail>();
	
	@JsonAnnotation(listItem = Classes.class)
	public List<Classes> classes = new ArrayList<Classes>();
	
	@JsonAnnotation(listItem = MallGoodsDetail.class)
	public List<MallGoodsDetail> recommend = new ArrayList<MallGoodsDetail>();
}
