/*
 * A process-wide singleton that caches remark names by user id and keeps them in step with the
 * server through the HTTP_GetRemarkList and HTTP_AddRemark events. The constructor subscribes to
 * both events, and creating any RankBaseActivity triggers a fresh list fetch that replaces the
 * whole map on success. setRemark, removeRemark and removeContact each push HTTP_AddRemark with a
 * user id and a remark. On success the map entry is updated, a toast may show, and
 * LOCAL_UserRemarkChanged is pushed. The static isRemoveContact flag is set before the push and
 * read when the result arrives, so overlapping requests see whichever value was set last.
 */
package com.garbenor.bfm.ui.user;

import android.text.TextUtils;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.rank.RankBaseActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.ActivityCreateListener;

import java.util.HashMap;
import java.util.Map;

public class UserRemarkManager
	implements ActivityCreateListener,EventManager.OnEventListener{
	
	public static UserRemarkManager getInstance(){
		return sInstance;
	}
	
	private static UserRemarkManager sInstance = new UserRemarkManager();
	/**
	 * When true, the success toast for a cleared remark is suppressed.
	 */
	private static boolean isRemoveContact = false;
	
	private Map<String, String> mMapIdToRemark;
	
	private UserRemarkManager(){
		mMapIdToRemark = new HashMap<String, String>();
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_GetRemarkList, this);
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_AddRemark, this);
	}
	
	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof RankBaseActivity){
			AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_GetRemarkList);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == BFMEventCode.HTTP_GetRemarkList){
			if(event.isSuccess()){
				// Replaces the map outright; ids missing from the new map make getRemark return
				// null. A failed fetch keeps the old map.
				mMapIdToRemark = event.findReturnParam(Map.class);
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_AddRemark &&
				event.isSuccess()){
			// Parameters 0 and 1 are the user id and remark in the order they were pushed.
			String uid = (String) event.getParamAtIndex(0);
			String remark_name = (String) event.getParamAtIndex(1);
			// A cleared remark is stored as "" rather than removed, so getRemark then returns ""
			// for that id.
			mMapIdToRemark.put(uid, remark_name);
			// A non-empty remark shows "added"; an empty one shows "removed" unless the clear came
			// from removeContact.
			if(TextUtils.isEmpty(remark_name) == false){
				ToastManager.getInstance(XApplication.getApplication()).show(R.string.user_info_remark_add_success);
			}else if(!isRemoveContact){
				ToastManager.getInstance(XApplication.getApplication()).show(R.string.user_info_remark_remove_success);
			}
			notifyRemarkChanged();
		}
	}
	
	public String getRemark(String userId){
		return mMapIdToRemark.get(userId);
	}
	
	public void setRemark(String userId,String remark){
		// A null or empty remark is routed to removeRemark, which clears it on the server.
		if(TextUtils.isEmpty(remark)){
			removeRemark(userId);
		}else{
			AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_AddRemark, userId,remark);
		}
	}
	
	public void removeRemark(String userId){
		isRemoveContact = false;
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_AddRemark, userId,"");
	}
	
	public void removeContact(String userId){
		// Same request as removeRemark, but marked so that no removal toast is shown.
		isRemoveContact = true;
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_AddRemark, userId,"");
	}
	
	private void notifyRemarkChanged(){
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_UserRemarkChanged);
	}
	
}
