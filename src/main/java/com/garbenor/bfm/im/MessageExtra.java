/*
 * Serializable holder for a single level_id string.
 */
package com.garbenor.bfm.im;

import java.io.Serializable;

public class MessageExtra implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String level_id;

}
