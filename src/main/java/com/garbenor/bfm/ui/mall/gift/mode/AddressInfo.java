/*
 * Holds one postal address with recipient name, phone, city and code, plus flags marking the
 * default address and the current selection.
 */
package com.garbenor.bfm.ui.mall.gift.mode;

import com.garbenor.core.IDObject;

public class AddressInfo extends IDObject {
	private static final long serialVersionUID = 1L;
	public AddressInfo(String id) {
		super(id);
	}
	public String address;
	public String city;
	public String code;
	public String name;
	public String phone;
	public boolean is_default;
	public boolean is_selected;
}
