/*
 * Id-based named object that carries a count, stored as a string.
 */
package com.garbenor.bfm.im;

import com.garbenor.core.NameObject;

public class HiTimes extends NameObject{
	
	private static final long serialVersionUID = 1L;
	public String count;

	public HiTimes(String id) {
		super(id);
	}

}
