/*
 * Shows third-level fan rebates, inheriting all loading and header behavior from
 * RebateFansOneActivity but sending level "3".
 */
package com.garbenor.bfm.ui.gold;

import com.garbenor.common.SimplePullToRefreshPlugin;

import java.util.HashMap;

public class RebateFansThreeActivity extends RebateFansOneActivity{
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("level", "3");
		return map;
	}
}
