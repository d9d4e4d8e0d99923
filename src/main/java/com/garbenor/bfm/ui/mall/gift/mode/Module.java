/*
 * Names one home-page module entry with a name and picture.
 */
package com.garbenor.bfm.ui.mall.gift.mode;

import com.garbenor.core.IDObject;

public class Module extends IDObject {
	public Module(String id) {
		super(id);
	}

	public String name;
	public String pic;
}
