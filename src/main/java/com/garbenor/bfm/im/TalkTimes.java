/*
 * Id-based named object with a string count; the three-argument constructor also stores the name
 * in date_id_me.
 */
package com.garbenor.bfm.im;

import com.garbenor.core.NameObject;

public class TalkTimes extends NameObject{
	
	private static final long serialVersionUID = 1L;
	public String count;
	public String date_id_me;

	public TalkTimes(String id) {
		super(id);
	}
	
	public TalkTimes(String id,String name,String count) {
		super(id,name);
		date_id_me = name;
		this.count = count;
	}

}
