/*
 * Describes one category with its name, picture and parent id, while child nests further Classes,
 * so categories can form a tree.
 */
package com.garbenor.bfm.ui.mall.gift.mode;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;

import java.util.ArrayList;
import java.util.List;

public class Classes extends IDObject {
	public Classes(String id) {
		super(id);
	}
	public String name;
	public String pic;
	public String parent_id;
	
	@JsonAnnotation(listItem = Classes.class)
	public List<Classes> child = new ArrayList<Classes>();
}
