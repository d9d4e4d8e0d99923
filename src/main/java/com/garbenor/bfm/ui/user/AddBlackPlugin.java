/*
 * Confirms with the user, then adds or removes a user id from the block list by pushing an event
 * through the host activity. The static method reaches every AddBlackPlugin registered on the
 * activity, and each one shows a yes/no dialog whose text depends on the user's current
 * membership.
 */
package com.garbenor.bfm.ui.user;

import android.content.DialogInterface;

import com.garbenor.bfm.R;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.extention.blacklist.BlackListPlugin;

import java.util.Collection;

public class AddBlackPlugin extends ActivityPlugin<XBaseActivity>{
	
	public static void toggleBlack(BaseActivity activity,String userId){
		Collection<AddBlackPlugin> ps = activity.getPlugins(AddBlackPlugin.class);
		for(AddBlackPlugin p:ps){
			p.toggleBlack(userId);
		}
	}

	public void toggleBlack(final String userId){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					// Membership is checked again at click time, so the pushed event follows the
					// state at the moment the user confirms.
					if(BlackListPlugin.getInterface().isInBlackList(userId)){
						mActivity.pushEvent(BlackListPlugin.IM_DeleteBlackList, userId);
					}else{
						mActivity.pushEvent(BlackListPlugin.IM_AddBlackList, userId);
					}
					
				}
			}
		};
		
		if(BlackListPlugin.getInterface().isInBlackList(userId)){
			mActivity.showYesNoDialog(android.R.string.ok, R.string.add_blacklist_cancel_sure, listener);
		}else{
			mActivity.showYesNoDialog(android.R.string.ok, R.string.add_blacklist_sure, listener);
		}
	}
}
