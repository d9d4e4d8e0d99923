/*
 * Describes a tree item: its id, whether it groups others, and its parent.
 */
package com.garbenor.extention.multilevel;

public interface MultiItemProtocol<Item> {
	
	String getId();
	boolean isGroup();
	Item getParent();
	void setParent(Item item);
}
