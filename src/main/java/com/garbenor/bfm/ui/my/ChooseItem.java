package com.garbenor.bfm.ui.my;

import com.garbenor.core.IDObject;
import com.garbenor.extention.multilevel.MultiItemProtocol;

/**
 * List entry with a name, parent id and type. It acts as a flat leaf for the multilevel list
 * framework: it never reports a group, children or parent, and setParent ignores its argument.
 */
public class ChooseItem extends IDObject implements MultiItemProtocol<ChooseItem>{
	private static final long serialVersionUID = 1L;
	public String name;
	public String parent_id;
	public String type;
	public ChooseItem(String id) {
		super(id);
	}
	
	public boolean isGroup() {
		return false;
	}

	public boolean hasChild(String id) {
		return false;
	}
	

	public void setParent(ChooseItem parent) {}

	public ChooseItem getParent() {
		return null;
	}
}
