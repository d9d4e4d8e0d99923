/*
 * One group entry in a list, with membership and admin flags kept as strings; type starts as "1"
 * unless it is set otherwise, and only is_full is a real boolean.
 */
package com.garbenor.bfm.ui.im;

import com.garbenor.core.IDObject;

public class QzList extends IDObject {

	private static final long serialVersionUID = 1L;

	public String type = "1";

	public String name;

	public String pic;

	/**
	 * 是否公开群
	 */
	public String is_public;

	/**
	 * 是否已加群
	 */
	public String is_member;

	/**
	 * 是否是群管理员
	 */
	public String is_admin;

	/**
	 * 群成员数量
	 */
	public String num;

	public boolean is_full;

	public QzList(String id) {
		super(id);
	}

}
