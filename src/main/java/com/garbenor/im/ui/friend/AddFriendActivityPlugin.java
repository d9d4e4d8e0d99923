package com.garbenor.im.ui.friend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garbenor.bfm.R;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XBaseActivity;

/**
 * Adding a friend from a screen: the screen pushes IM_AddFriend (String userId) and this plugin
 * asks for the verify text of the request (onShowAddFriendVerifyDialog), which is then sent with
 * IM_AddFriendVerify (userId, text).
 */
public class AddFriendActivityPlugin extends ActivityPlugin<XBaseActivity> implements
		XBaseActivity.ActivityEventHandler {

	/** Starts adding the user (param 0) as a friend. */
	public static final int IM_AddFriend = EventCode.generateEventCode();

	static {
		AndroidEventManager.getInstance().registerEventRunner(IM_AddFriend, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				event.setSuccess(event.getParamAtIndex(0) != null);
			}
		});
	}

	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		activity.registerActivityEventHandler(IM_AddFriend, this);
	}

	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		if (event.getEventCode() == IM_AddFriend && event.isSuccess()) {
			onShowAddFriendVerifyDialog(event, activity.getDialogContext());
		}
	}

	/** Asks for the verify text; event param 0 is the user id. */
	protected void onShowAddFriendVerifyDialog(Event event, Context context) {
		final String userId = (String) event.getParamAtIndex(0);
		final EditText et = new EditText(context);
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.imfriend_add_friend_verify, userId))
				.setView(et).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.pushEvent(EventCode.IM_AddFriendVerify, userId, et.getText().toString().trim());
					}
				}).show();
	}
}
