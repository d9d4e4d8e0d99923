/*
 * Holds a channel's picture and name under its inherited id.
 */
package com.garbenor.bfm.ui.rank;

import com.garbenor.core.IDObject;

public class Channel extends IDObject{

	private static final long serialVersionUID = 1L;

	public String pic;
	
	public String name;
	
	public Channel(String id) {
		super(id);
	}
}
