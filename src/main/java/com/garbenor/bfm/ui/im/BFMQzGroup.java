/*
 * IMGroup whose member count is read from the public mCountOfMembers field; it stays 0 until a
 * caller sets it.
 */
package com.garbenor.bfm.ui.im;

import com.garbenor.im.IMGroup;

public class BFMQzGroup extends IMGroup {

	private static final long serialVersionUID = 1L;

	public int mCountOfMembers;//群成员数
	
	public BFMQzGroup(String id, String name) {
		super(id, name);
	}

	@Override
	public int getMemberCount(){
		return mCountOfMembers;
	}

}
