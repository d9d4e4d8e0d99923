/*
 * Extends a user record, keyed by "id", with the name and count of a gift, both kept as strings.
 */
package com.garbenor.bfm.ui.video.model;

import com.garbenor.bfm.ui.user.User;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey = "id")
public class UserGift extends User {

	private static final long serialVersionUID = 1L;

	public String gift_name;
	public String gift_num;

	public UserGift(String id) {
		super(id);
	}
}
