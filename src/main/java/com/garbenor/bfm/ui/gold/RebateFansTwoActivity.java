/*
 * Shows second-level fan rebates, inheriting all loading and header behavior from
 * RebateFansOneActivity but sending level "2".
 */
package com.garbenor.bfm.ui.gold;

import com.garbenor.common.SimplePullToRefreshPlugin;

import java.util.HashMap;

public class RebateFansTwoActivity extends RebateFansOneActivity{
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("level", "2");
		return map;
	}
}
