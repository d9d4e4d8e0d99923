/*
 * Settings screen for a group chat, or for a discussion group when the inherited mIsFromDiscusion
 * flag is set. onCreate registers runners for the push toggle, quitting a discussion group and
 * loading discussion group details. onAddSection builds rows for name, members, clearing messages
 * and muting, followed by an exit button. Ordinary groups take their name and members from the IM
 * kernel and refresh whenever the group list changes, while discussion groups fetch name and
 * member count from the server on each resume. The mute choice is stored locally per local user
 * and group and also sent to the server and the notification config.
 */
package com.garbenor.bfm.ui.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.ButtonAdapter;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.toggle.ToggleButton;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatInfoActivity extends ChatInfoActivity implements ToggleButton.OnToggleChangedListener {
	/**
	 * Request code that onActivityResult matches to pick up the edited group name.
	 */
	private int RequestCode_Name = 50;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Turns off member deletion in the contact list for ordinary groups; only discussion
		// groups keep it.
		if(!mIsFromDiscusion){
			mContactAdapter.setHasDel(false);
		}
		mIsGroupChat = true;
		// updateUI writes into mInfoItemAdapter, which onAddSection assigns, so the sections must
		// already exist at this point.
		updateUI();
		
		addAndManageEventListener(EventCode.IM_GroupChatListChanged);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GroupPush, new GroupPushRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DiscusionQuit, new SimpleRunner("/qz/quit"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DiscusionDetails, new SimpleGetListRunner("/qz/list", QzList.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so that returning to the screen shows the server's current name
		// and member count.
		if(mIsFromDiscusion){
			pushEventNoProgress(BFMEventCode.HTTP_DiscusionDetails);
		}
	}

	@Override
	protected void onAddSection(SectionAdapter adapterSection) {
		super.onAddSection(adapterSection);
		InfoItemAdapter infoItemAdapter = new InfoItemAdapter().setShowBottomLine(true).setOnToggleChangeListener(this);
		// Discussion groups get an extra member-count row and a name row without an arrow,
		// matching onItemClick, which offers renaming only for ordinary groups.
		if(mIsFromDiscusion){
			infoItemAdapter.addItem(new InfoItem(R.string.groupchat_all_contacts).setWideMode(true));
			infoItemAdapter.addItem(new InfoItem(R.string.groupchat_name).showArrow(false));
		}else{
			infoItemAdapter.addItem(new InfoItem(R.string.groupchat_name));
		}
		infoItemAdapter.addItem(new InfoItem(R.string.chat_clearmsg).showArrow(false).setWideMode(true));
		// The toggle starts from the stored mute setting that preventNotify reads.
		infoItemAdapter.addItem(new InfoItem(R.string.im_prevent_group_notify).setToggle(true).setToggleCheck(preventNotify()).setWideMode(true));
		adapterSection.addSection(infoItemAdapter);
		// Kept so later results can update rows by their string resource id.
		mInfoItemAdapter = infoItemAdapter;
		
		// A 44 dp spacer, converted to pixels for this device's density.
		adapterSection.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 44)));
		ButtonAdapter buttonAdapter = new ButtonAdapter(this, R.string.groupchat_exit, this);
		adapterSection.addSection(buttonAdapter);
		
	}
	
	/**
	 * Reads the mute flag stored under the local user id joined with the group id, so each account
	 * keeps its own setting per group. On the first read no record exists, so one is written with
	 * muting off and false is returned.
	 */
	private boolean preventNotify(){
		GroupMessageSettings settings;
		boolean prevent = false;
		String id = IMKernel.getLocalUser()+mId;
		settings = XDB.getInstance().readById(id, GroupMessageSettings.class,true);
		if (settings == null) {
			settings = new GroupMessageSettings(id);
			settings.is_prevent = false;
			XDB.getInstance().updateOrInsert(settings,true);
		}else {
			prevent = settings.is_prevent;
		}
		return prevent;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Exit button: discussion groups quit through the server endpoint with the group and user
		// ids, while ordinary groups quit through the IM event, and only if the kernel still knows
		// the group.
		if(id == R.id.viewBtn){
			showYesNoDialog(R.string.groupchat_exit_dialog_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						if(mIsFromDiscusion){
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("qz_id", mId);
							param.put("uid", IMKernel.getLocalUser());
							pushEvent(BFMEventCode.HTTP_DiscusionQuit, param);
						}else{
							IMGroup g = IMKernel.getInstance().getGroup(mId);
							if(g != null){
								pushEvent(EventCode.IM_QuitGroupChat, g.getId());
							}
						}
					}
				}
			});
		}else if(id == R.id.ivDel){
			// The delete icon carries its member as its tag, and the member is removed only after
			// the user confirms.
			final IMContact c = (IMContact) v.getTag();
			showYesNoDialog(R.string.chat_delete_groupmember_dialog_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						List<String> dels = new ArrayList<String>();
						dels.add(c.getId());
						pushEvent(EventCode.IM_DeleteGroupChatMember,mId, dels);
					}
				}
			}); 
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// A successful delete, quit or discussion quit closes this screen; a failure leaves it
		// open.
		if(code == EventCode.IM_DeleteGroupChat || code == EventCode.IM_QuitGroupChat || code == BFMEventCode.HTTP_DiscusionQuit){
			if(event.isSuccess()){
				finish();
			}
		}else if(code == EventCode.IM_GroupChatListChanged){
			updateUI();
		}else if(BFMEventCode.HTTP_GroupPush == event.getEventCode()){
			if(event.isSuccess()){
				
			}
		}else if(BFMEventCode.HTTP_DiscusionDetails == event.getEventCode()){
			// The response lists discussion groups; they are indexed by id and only the entry
			// matching mId updates the rows. If that id is missing the rows stay unchanged, and
			// with duplicate ids the last entry wins.
			if(event.isSuccess()){
				@SuppressWarnings("unchecked")
				List<QzList> qzList = (List<QzList>) event.getReturnParamAtIndex(0);
				Map<String, QzList> qzMap = new HashMap<String, QzList>();
				for (QzList ql : qzList) {
					qzMap.put(ql.getId(), ql);
				}
				if(qzMap.containsKey(mId)){
					QzList qzl = qzMap.get(mId);
					mInfoItemAdapter.updateInfoItem(R.string.groupchat_name, qzl.name);
					mInfoItemAdapter.updateInfoItem(R.string.groupchat_all_contacts, qzl.num);
				}
			}
		}
	}

	public void updateUI() {
		// Only ordinary groups are filled from the kernel; discussion group rows come from the
		// details response instead.
		if(!mIsFromDiscusion){
			IMGroup g = IMKernel.getInstance().getGroup(mId);
			if(g != null){
				mInfoItemAdapter.updateInfoItem(R.string.groupchat_name, g.getName());
				mContactAdapter.replaceAll(g.getMembers());
			}
		}
	}
	
	@Override
	public void onInitLaunchAddressBooksBundle(Bundle b) {
		super.onInitLaunchAddressBooksBundle(b);
		// Adds the group id to the bundle the base class prepares for launching the address book.
		b.putString("id", mId);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InfoItem){
			InfoItem ii = (InfoItem) item;
			// Rows are matched by their displayed text against the string resource, and renaming
			// is offered only for ordinary groups.
			if(BUtils.textEquals(ii.name, R.string.groupchat_name) && !mIsFromDiscusion){
				Bundle b = new Bundle();
				// The current name goes to the editor as its initial data and the row label as its
				// title.
				b.putString("data", String.valueOf(ii.info));
				b.putString("title", ii.name);
				SystemUtils.launchActivityForResult(this, EditGroupNameActivity.class, b,RequestCode_Name);
			}else if(BUtils.textEquals(ii.name, R.string.groupchat_all_contacts)){
				Bundle bundle = new Bundle();
				bundle.putString("qz_id", mId);
				SystemUtils.launchActivity(this, DiscusionGroupContactsListActivity.class, bundle);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new name is sent to the IM layer and shown at once, without waiting for that event
		// to finish.
		if(requestCode == RequestCode_Name){
			if(resultCode == RESULT_OK){
				String name = data.getStringExtra("result");
				pushEvent(EventCode.IM_ChangeGroupChatName, mId,name);
				mInfoItemAdapter.updateInfoItem(R.string.groupchat_name, name);
			}
		}
	}
	
	@Override
	public void onToggle(ToggleButton toggleButton, boolean on) {
		InfoItem ii = (InfoItem) toggleButton.getTag();
		if(BUtils.textEquals(ii.name, R.string.im_prevent_group_notify)){
			// Same key as preventNotify, so the toggle and the stored value stay in step; a fresh
			// record overwrites any earlier one.
			String id = IMKernel.getLocalUser()+mId;
			GroupMessageSettings settings = new GroupMessageSettings(id);
			if(on){
				settings.is_prevent = true;
				XDB.getInstance().updateOrInsert(settings,true);
				//屏蔽群推送调用0，打开群推送调用1
				pushEvent(BFMEventCode.HTTP_GroupPush,mId,"0");
				// Both branches set the vibrate and sound keys to this group and differ only in
				// the notify flag, which is false when muted and true otherwise.
				IMConfigManager icm = IMConfigManager.getInstance();
				icm.setMessageVibrateNotifyKey(mId);
				icm.setMessageSoundNotifyKey(mId);
				icm.setNotify(mId, false);
			}else {
				settings.is_prevent = false;
				XDB.getInstance().updateOrInsert(settings,true);
				pushEvent(BFMEventCode.HTTP_GroupPush,mId,"1");
				IMConfigManager icm = IMConfigManager.getInstance();
				icm.setMessageVibrateNotifyKey(mId);
				icm.setMessageSoundNotifyKey(mId);
				icm.setNotify(mId, true);
			}
		}
	}
	
	/**
	 * Posts the group id and push flag, taken from the event's first and second parameters, to the
	 * group push endpoint, and marks the event successful once doPost returns without throwing.
	 */
	private static class GroupPushRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			String is_push = (String) event.getParamAtIndex(1);
			RequestParams params = new RequestParams();
			params.put("id", id);
			params.put("is_push", is_push);
			doPost(event, "/user/grouppush", params);
			event.setSuccess(true);
		}
	}
	
}
