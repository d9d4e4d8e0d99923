/*
 * Lists the voters of a production through MoreUserActivity, supplying the title, the
 * HTTP_VoterList event code and the "/production/votelist" path.
 */
package com.garbenor.bfm.ui.video;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.MoreUserActivity;
import com.garbenor.core.BaseActivity;

public class VoterListActivity extends MoreUserActivity{
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.video_info_voter;
	}
	
	/**
	 * getInstanceClass is not overridden here, so the item class is whatever MoreUserActivity
	 * uses.
	 */
	@Override
	protected int getLoadEventCode() {
		return BFMEventCode.HTTP_VoterList;
	}
	
	@Override
	protected String getLoadUrl() {
		return "/production/votelist";
	
	}
}
