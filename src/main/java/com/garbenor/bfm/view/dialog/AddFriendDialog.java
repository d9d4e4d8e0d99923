/*
 * Asks for a short verification message before a friend request to one user id. OK trims the text
 * and passes it, with the context, to onPositiveBtnClick, which subclasses may override. The base
 * version pushes an IM_AddFriendVerify event carrying the user id and the text, then shows a
 * confirmation toast. Both buttons dismiss the dialog first.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;

public class AddFriendDialog extends Dialog{
	
	protected EditText mEditTextMessage;
	protected TextView mBtnPositive,mBtnNegative;
	
	protected String mUserId;

	public AddFriendDialog(final Context context,String userId) {
		super(context, R.style.dialog);
		mUserId = userId;
		setContentView(R.layout.userdetail_addfriend_verify_dialog);
		
		mEditTextMessage = (EditText) findViewById(R.id.etMessage);
		mBtnPositive = (TextView) findViewById(R.id.btnOK);
		mBtnNegative = (TextView) findViewById(R.id.btnCancel);
		mBtnPositive.setText(context.getString(R.string.ok));
		mBtnNegative.setText(context.getString(R.string.cancel));
		
		// Outside taps are ignored, so only the two buttons close it.
		setCanceledOnTouchOutside(false);
		mBtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The field still holds its text after dismiss, so reading it here works.
				String text = mEditTextMessage.getText().toString().trim();
				onPositiveBtnClick(context, text);
			}
		});
		mBtnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	protected void onPositiveBtnClick(Context context,String text){
		// No check on the text: an empty message is pushed as it is.
		AndroidEventManager.getInstance().pushEvent(EventCode.IM_AddFriendVerify ,mUserId,text);
		Toast.makeText(context, R.string.userdetail_add_friend_toast, Toast.LENGTH_SHORT).show();
	}
}
