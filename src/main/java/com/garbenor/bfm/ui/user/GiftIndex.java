/*
 * Holds a money value and a gift list, both filled from the given JSON object by JsonParseUtils at
 * construction. List entries are parsed as Gift.
 */
package com.garbenor.bfm.ui.user;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;

import java.util.List;

import org.json.JSONObject;

public class GiftIndex {
	public String					y_money;
	@JsonAnnotation(listItem=Gift.class)
	public List<Gift>					list;
	
	public GiftIndex(JSONObject jo){
		JsonParseUtils.parse(jo, this);
	}
}
