/*
 * Income tab of the bill screens: it reuses OutActivity's list and only changes the query type to
 * "1", the empty-list text, and mInOutType to "in".
 */
package com.garbenor.bfm.ui.gold;

import com.garbenor.bfm.R;
import com.garbenor.common.SimplePullToRefreshPlugin;

import java.util.HashMap;

public class InActivity extends OutActivity{

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin spr) {
		HashMap<String,String> list = new HashMap<String,String>();
		list.put("type", "1");
		return list;
	}

	@Override
	protected void setNoResultString() {
		setNoResultTextId(R.string.gold_inout_in_empty);
	}

	@Override
	protected void setType() {
		mInOutType = "in";
	}
	
}
