/*
 * Replaces the add-friend verification prompt with a custom dialog and, when the user confirms,
 * pushes the verification event with the trimmed message. State travels through view tags: both
 * buttons carry the dialog, and the message field carries the event's first parameter.
 */
package com.garbenor.bfm.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.garbenor.bfm.R;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.ui.friend.AddFriendActivityPlugin;
import com.garbenor.utils.SystemUtils;

public class BFMAddFriendActivityPlugin extends AddFriendActivityPlugin implements View.OnClickListener{

	@Override
	protected void onShowAddFriendVerifyDialog(Event event, Context context) {
		Dialog d = new Dialog(context, R.style.dialog);
		d.setContentView(R.layout.userdetail_addfriend_verify_dialog);
		d.findViewById(R.id.btnCancel).setOnClickListener(this);
		d.findViewById(R.id.btnOK).setOnClickListener(this);
		// Tagging both buttons with the dialog lets the shared onClick find and close it without a
		// field.
		d.findViewById(R.id.btnOK).setTag(d);
		d.findViewById(R.id.btnCancel).setTag(d);
		d.findViewById(R.id.etMessage).setTag(event.getParamAtIndex(0));
		d.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnCancel){
			((Dialog)v.getTag()).cancel();
		}else if(id == R.id.btnOK){
			Dialog d = (Dialog)v.getTag();
			EditText et = (EditText) d.findViewById(R.id.etMessage);
			mActivity.pushEvent(EventCode.IM_AddFriendVerify, et.getTag(),SystemUtils.getTrimText(et));
			d.cancel();
		}
	}
}
