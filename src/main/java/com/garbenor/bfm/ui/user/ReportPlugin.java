/*
 * Lets an XBaseActivity that registers this plugin report a user or an item. reportUser remembers
 * the type and id and shows an action sheet of reasons. The chosen reason is pushed as an
 * HTTP_Report event, and a successful end to that event raises a toast.
 */
package com.garbenor.bfm.ui.user;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XBaseActivity;

import java.util.Collection;

public class ReportPlugin extends ActivityPlugin<XBaseActivity> implements ActionSheet.ActionSheetListener,XBaseActivity.ActivityEventHandler{

	/**
	 * Forwards to every ReportPlugin registered on the activity; if none is registered, the call
	 * does nothing.
	 */
	public static void reportUser(BaseActivity activity,String type,String id){
		Collection<ReportPlugin> rps = activity.getPlugins(ReportPlugin.class);
		for(ReportPlugin rp : rps){
			rp.reportUser(type, id);
		}
	}
	
	/**
	 * Kept from the latest reportUser call until a reason is picked, and a second call before that
	 * replaces them.
	 */
	private String mType;
	private String mId;
	
	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		// Subscribes this plugin to the end of every HTTP_Report event on the activity.
		activity.registerActivityEventHandler(BFMEventCode.HTTP_Report, this);
	}
	
	public void reportUser(String type, String id){
		mType = type;
		mId = id;
		ActionSheet actionSheet = ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
		.setCancelButtonTitle(R.string.cancel)
		.setOtherButtonTitles(mActivity.getString(R.string.report),
							  mActivity.getString(R.string.report_sex),
							  mActivity.getString(R.string.report_ad),
							  mActivity.getString(R.string.report_info),
							  mActivity.getString(R.string.report_info_other))
		.setCancelableOnTouchOutside(true)
		.setListener(this).show();
		actionSheet.hasTitle(true);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0, the plain report entry, sends nothing; indexes 1 to 4 are sent as reason codes
		// "1" to "4", so the advertising entry at index 2 sends "2".
		if(index == 1){
			mActivity.pushEvent(BFMEventCode.HTTP_Report, "1",mType,mId);
		}else if(index == 2){
			mActivity.pushEvent(BFMEventCode.HTTP_Report, "2",mType,mId);
		}else if(index == 3){
			mActivity.pushEvent(BFMEventCode.HTTP_Report, "3",mType,mId);
		}else if(index == 4){
			mActivity.pushEvent(BFMEventCode.HTTP_Report, "4",mType,mId);
		}
	}
	
	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		// A failed report shows nothing.
		if(event.isSuccess()){
			ToastManager.getInstance(activity).show(R.string.report_success);
		}
	}

}
