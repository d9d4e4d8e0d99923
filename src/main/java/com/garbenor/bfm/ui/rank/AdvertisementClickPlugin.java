/*
 * Opens the screen for an advertisement once the click request event succeeds. The plugin
 * registers itself for that event code when attached to an activity, then reads the ad from the
 * event's params and the server's answer from its return params. The reserved id "-1" opens the
 * cooperation dialog instead of the web page.
 */
package com.garbenor.bfm.ui.rank;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.CooperationDialogActivity;
import com.garbenor.bfm.activity.XWebViewActivity;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;

import java.util.HashMap;

public class AdvertisementClickPlugin extends ActivityPlugin<XBaseActivity>
	implements XBaseActivity.ActivityEventHandler{
	
	@Override
    public void setActivity(XBaseActivity activity) {
        super.setActivity(activity);
        activity.registerActivityEventHandler(BFMEventCode.HTTP_ClickAdvertisement, this);
    }

	@Override
    public void onHandleEventEnd(Event event, XBaseActivity activity) {
		if(event.getEventCode() == BFMEventCode.HTTP_ClickAdvertisement
				&& event.isSuccess()){
			Advertisment ad = event.findParam(Advertisment.class);
			// Return params are read by position: index 0 is the first-click flag and index 1 the
			// money flag; both are unboxed, so they must be non-null Booleans.
			boolean is_first = (Boolean)event.getReturnParamAtIndex(0);
			boolean is_money = (Boolean)event.getReturnParamAtIndex(1);
			HashMap<String, String> map = event.findReturnParam(HashMap.class);
			String money = map.get("money");
			String ad_name = map.get("ad_name");
			String ad_pic = map.get("ad_pic");
			String ad_desc = map.get("ad_desc");
			if(ad.getId().equals("-1")){
				CooperationDialogActivity.launch(mActivity,mActivity.getString(R.string.cooperation_apply_advertising));
			}else{
				XWebViewActivity.launch(mActivity, ad, is_first, is_money, money, ad_name, ad_pic, ad_desc);
				
			}
		}
	}
}
