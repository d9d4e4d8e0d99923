/*
 * Records, per advertisement id, the time it was last clicked, so a click counts as new once per
 * calendar day.
 */
package com.garbenor.bfm.ui.rank;

import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.DateUtils;

public class AdvertisementClick extends IDObject{

	private static final long serialVersionUID = 1L;

	public long saveTime;
	
	public AdvertisementClick(String id) {
		super(id);
	}
	
	public AdvertisementClick(String id,long saveTime) {
		super(id);
		this.saveTime = saveTime;
	}
	
	/**
	 * Returns true when no record exists for the id or the stored time is not today, e.g. a click
	 * saved yesterday counts as unclicked again.
	 */
	public static boolean isUnClick(String id){
		
		AdvertisementClick ac = XDB.getInstance().readById(id, AdvertisementClick.class, true);
		if(ac == null || !DateUtils.isToday(ac.saveTime)){
			return true;
		}
		return false;
	}
	
	public static void setClicked(String id){
		AdvertisementClick click = new AdvertisementClick(id,System.currentTimeMillis());
		XDB.getInstance().updateOrInsert(click, true);
	}
	
}
