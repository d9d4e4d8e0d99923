/*
 * Holds the personal details a seller submits as six public strings, all set together by the
 * constructor. Being Serializable, an instance can be put into an Intent or Bundle as one extra.
 */
package com.garbenor.bfm.ui.mall.square;

import java.io.Serializable;

/**
 * 卖方上传的个人信息
 */
public class SellerInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String name;
	public String phone;
	public String city;
	public String address;
	public String classes;
	public String id_card;

	public SellerInfo(String name, String phone, String city, String address,
			String classes, String id_card) {
		super();
		this.name = name;
		this.phone = phone;
		this.city = city;
		this.address = address;
		this.classes = classes;
		this.id_card = id_card;
	}

	@Override
	public String toString() {
		// Builds one line from all six fields; a null field prints as the text null.
		return "SellerInfo [name=" + name + ", phone=" + phone + ", city="
				+ city + ", address=" + address + ", classes=" + classes
				+ ", id_card=" + id_card + ", time=" + "]";
	}
}
