/*
 * Holds one activity record keyed by the id field, with a display name and flags for whether it
 * was joined and whether it has ended.
 */
package com.garbenor.bfm.ui.video.model;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey="id")
public class Activities extends IDObject{
	
	private static final long serialVersionUID = 1L;

	
	public boolean is_join;
	public boolean is_end;
	public String name;

	public Activities(String id) {
		super(id);
	}
	

	
}
