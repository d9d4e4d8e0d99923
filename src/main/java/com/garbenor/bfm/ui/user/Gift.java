/*
 * Data holder for a gift record, filled by JSON parsing. The annotation takes the object id from
 * the "store_id" key.
 */
package com.garbenor.bfm.ui.user;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey="store_id")
public class Gift extends IDObject{

	private static final long serialVersionUID = 1L;
	
	public String 				user_id;
	public String 				type;
	public String 				name;
	public String 				pic;
	public String 				thumb_pic;
	public String 				number;
	public String 				time;
	public String 				num;
	public String 				store_num;
	public String 				income_bum;
	
	/**
	 * The nested user object is parsed as a User.
	 */
	@JsonAnnotation(listItem=User.class)
	public User 				userdata;
	
	public Gift(String id) {
		super(id);
	}

}
