package com.garbenor.im;

import com.garbenor.core.NameObject;

/**
 * A friend (roster entry) or a group member.
 */
public class IMContact extends NameObject{
	private static final long serialVersionUID = 1L;

	public IMContact(String id,String name){
		super(id, name);
	}
}
