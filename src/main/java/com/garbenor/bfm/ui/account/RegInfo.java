package com.garbenor.bfm.ui.account;

import java.io.Serializable;

/**
 * What the sign-up screens collect, passed between them as the extra "reg".
 */
public class RegInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String account;
	public String pass;
	public String user;
	public String token;
	public String name;
	public String sex;
	public String career_id;
	public String position;
	public String pic;
	public String thumb_pic;
	public String city;
	public boolean is_edit;

	public RegInfo() {
	}
}
