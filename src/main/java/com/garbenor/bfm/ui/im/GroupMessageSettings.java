/*
 * Stored record of whether one user muted one group, keyed by that combined id.
 */
package com.garbenor.bfm.ui.im;

import com.garbenor.core.NameObject;

public class GroupMessageSettings extends NameObject{
	private static final long serialVersionUID = 1L;
	
	public boolean is_prevent = false;

	public GroupMessageSettings(String id) {
		super(id);
	}

}
