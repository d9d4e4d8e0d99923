/*
 * One ranking entry keyed by the user_id JSON field. It holds activity and production ids, three
 * score strings shown as columns by RankListAdapter, and the user's nested profile.
 */
package com.garbenor.bfm.ui.competition;

import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonImplementation;

@JsonImplementation(idJsonKey = "user_id")
public class RankItem extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	public String activity_id;
	public String production_id;
	public String synthetical;
	public String income;
	public String popularity;
	
	@JsonAnnotation(listItem = UserDetail.class)
	public UserDetail userdata;
	
	public RankItem(String id) {
		super(id);
	}

}
