/*
 * Tracks which guide pages have been shown by keeping one GuideTip row per page name in the XDB
 * store. isGuide returns true while no row with that page id exists, and setGuided writes that row
 * so the guide then counts as shown.
 */
package com.garbenor.bfm.ui;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;

public class GuideTip extends IDObject{
	
	private static final long serialVersionUID = 1L;
	
	public static final String Guide_Main = "main";
	public static final String Guide_Rank = "rank";
	public static final String Guide_Message = "msg";
	public static final String Guide_Join = "join";
	public static final String Guide_Call = "call";
	public static final String Guide_Gold = "gold";
	public static final String Guide_Wish_Goods = "wish_goods";
	
	public static boolean isGuide(String page){		
		return XDB.getInstance().readById(page, GuideTip.class, true)==null;
	}
	
	public static void setGuided(String page){
		XDB.getInstance().updateOrInsert(new GuideTip(page), true);
	}
	
	public GuideTip(String page) {
		super(page);
	}

}
