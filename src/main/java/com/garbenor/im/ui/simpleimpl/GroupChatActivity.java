package com.garbenor.im.ui.simpleimpl;

import com.garbenor.core.BaseActivity;
import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.BaseChatActivity;

/**
 * The chat screen of an IM group (activity type 2): the conversation of the group of extra "id".
 */
public class GroupChatActivity extends BaseChatActivity{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_group_chat;
	}

	@Override
	protected int getFromType() {
		return XMessage.FROMTYPE_GROUP;
	}

	@Override
	protected boolean isGroupChat() {
		return true;
	}
}
