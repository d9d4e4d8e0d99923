package com.garbenor.im.ui.simpleimpl;

import com.garbenor.core.BaseActivity;
import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.BaseChatActivity;

/**
 * The one-to-one chat screen (activity type 1): the conversation with the user of extra "id".
 */
public class SingleChatActivity extends BaseChatActivity{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_singlechat;
	}

	@Override
	protected int getFromType() {
		return XMessage.FROMTYPE_SINGLE;
	}

	@Override
	protected boolean isGroupChat() {
		return false;
	}
}
