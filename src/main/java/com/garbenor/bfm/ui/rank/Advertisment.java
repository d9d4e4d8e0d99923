/*
 * Plain holder for one advertisement's picture, type, link and text under its inherited id; pos
 * starts at -1.
 */
package com.garbenor.bfm.ui.rank;

import com.garbenor.core.IDObject;

public class Advertisment extends IDObject{

	private static final long serialVersionUID = 1L;

	public String pic;
	public String type;
	public String link;
	public String data_id;
	public String name;
	public String content;
	public int pos = -1;
	
	public Advertisment(String id) {
		super(id);
	}
}
