/*
 * Reuses the friend-request layout to edit a remark for a user. It retitles the dialog, makes the
 * field a single wrap-content line capped at 12 characters that rejects emoji, and uses the user's
 * name as the hint when a card is found. OK stores the trimmed text as the remark and notifies an
 * optional listener. It sends no event and no toast, because the base action is overridden.
 */
package com.garbenor.bfm.view.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

public class AddRemarkDialog extends AddFriendDialog{
	
	private OnAddRemarkListener mOnAddRemarkListener;

	public AddRemarkDialog(Context context,String userId) {
		super(context,userId);
		
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(R.string.user_info_actionsheet_remark);
		
		// The cast requires the message field's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mEditTextMessage.getLayoutParams();
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		mEditTextMessage.setLayoutParams(lp);
		mEditTextMessage.addTextChangedListener(new TextWatcher() {
			
			private String before;
			private String before_emoji;
			@Override
			public void onTextChanged(CharSequence text, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,int after) {
				// Takes a snapshot before every edit so afterTextChanged can roll back to it.
				before = text.toString();
				
			}
			
			// Emoji are not allowed: restore the previous text
			@Override
			public void afterTextChanged(Editable editable) {
				if(SystemUtils.hasEmoji(editable.toString())){
					before_emoji = before;
					// setText fires this watcher again with the restored text; that text already
					// passed the check, so it is not rolled back a second time.
					mEditTextMessage.setText(before);
					// Puts the cursor at the end of the restored text.
					mEditTextMessage.setSelection(before_emoji.length());
					
				}
			}
		});
		
		mEditTextMessage.setSingleLine(true);
		setHint();
		
		// Limits the remark to 12 characters through the shared helper.
		SystemUtils.addEditTextLengthFilter(mEditTextMessage, 12);
	}
	
	protected void setHint(){
		// A null card means the user is unknown here, so the generic hint is shown.
		User user = (User) VCardProvider.getInstance().loadVCard(mUserId, false);
		if(user != null){
			mEditTextMessage.setHint(user.getName());
		}else{
			mEditTextMessage.setHint(R.string.user_info_remark_hint);
		}
	}
	
	@Override
	protected void onPositiveBtnClick(Context context, String text) {
		// An empty remark is stored too; nothing here rejects it.
		UserRemarkManager.getInstance().setRemark(mUserId, text);
		if(mOnAddRemarkListener != null){
			mOnAddRemarkListener.onAddRemarkSuccess();
		}
	}

	public AddRemarkDialog setOnAddRemarkListener(OnAddRemarkListener l){
		mOnAddRemarkListener = l;
		return this;
	}
	
	public interface OnAddRemarkListener{
		public void onAddRemarkSuccess();
	}
}
