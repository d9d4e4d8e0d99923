/*
 * Holds everything shown for one goods item: images, prices, counters, text, status flags,
 * guarantee lines, extra pictures and purchasable variants. Counts and prices are strings, so any
 * arithmetic on them needs parsing first.
 */
package com.garbenor.bfm.ui.mall.gift.mode;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

public class MallGoodsDetail extends IDObject {
	public MallGoodsDetail(String id) {
		super(id);
	}

	public String name;
	public String pic;
	public String thumb_pic;
	public String price;
	public String original_price;
	/**
	 * like_num, send_num, remain_num and fans_num are strings, unlike servertime below, which is
	 * an int.
	 */
	public String like_num;
	public boolean is_like;
	public String send_num;
	public String remain_num;
	public String fans_num;
	public String description;
	public String content;
	public String buy_limit; // 限购数量
	public boolean is_end;
	public boolean is_down;
	public boolean has_attach;
	
	public boolean ok;
	public int servertime;
	
	@JsonAnnotation(listItem = String.class)
	public List<String> guarante = new ArrayList<String>();
	
	@JsonAnnotation(listItem = String.class)
	public List<String> pic_arr = new ArrayList<String>();
	
	/**
	 * Each entry is one variant with its own price and stock; has_attach is a separate flag and is
	 * not derived from this list.
	 */
	@JsonAnnotation(listItem = GoodsAttach.class)
	public List<GoodsAttach> attach = new ArrayList<GoodsAttach>();

	/**
	 * Lists fields for logging; buy_limit and is_down are not included.
	 */
	@Override
	public String toString() {
		return "MallGoodsDetail{" +
				"ok=" + ok +
				", servertime=" + servertime +
				", name='" + name + '\'' +
				", pic='" + pic + '\'' +
				", thumb_pic='" + thumb_pic + '\'' +
				", price='" + price + '\'' +
				", original_price='" + original_price + '\'' +
				", like_num='" + like_num + '\'' +
				", is_like=" + is_like +
				", is_end=" + is_end +
				", send_num='" + send_num + '\'' +
				", remain_num='" + remain_num + '\'' +
				", fans_num='" + fans_num + '\'' +
				", guarante=" + guarante +
				", description='" + description + '\'' +
				", content='" + content + '\'' +
				", pic_arr=" + pic_arr +
				", has_attach=" + has_attach +
				", attach=" + attach +
				'}';
	}
}
