/*
 * One member of a group list loaded from "/qz/member": avatar thumbnail, name, and is_admin, where
 * "1" marks an admin.
 */
package com.garbenor.bfm.ui.im;

import com.garbenor.core.IDObject;

public class DiscusionContacts extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	public String thumb_pic;
	public String name;
	public String is_admin;

	public DiscusionContacts(String id) {
		super(id);
	}

}
