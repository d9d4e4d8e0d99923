/*
 * Predicate over a root item and another item of the same tree type.
 */
package com.garbenor.extention.multilevel;

public interface ParentChooseProvider<Item extends MultiItemProtocol<Item>> {
	
	boolean isParentChoose(Item itemRoot,Item itemInt);
}
