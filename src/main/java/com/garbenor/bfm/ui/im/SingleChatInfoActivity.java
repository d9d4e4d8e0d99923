/*
 * Shows the settings screen for a one-to-one chat on top of ChatInfoActivity: the local user and
 * the peer as contacts, a blacklist toggle, clear messages and report. Toggling pushes add or
 * delete blacklist events for mId. When an IM_BlackListChanged event succeeds, the list is redrawn
 * and a peer that is now blacklisted is removed from UserRemarkManager.
 */
package com.garbenor.bfm.ui.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.ui.user.ReportPlugin;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.toggle.ToggleButton;
import com.garbenor.core.Event;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.utils.SystemUtils;

public class SingleChatInfoActivity extends ChatInfoActivity implements
		ToggleButton.OnToggleChangedListener {

	private String	mName;
	private InfoItemAdapter	mInfoItemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the parent screen as a single chat.
		mIsGroupChat = false;
		mName = getIntent().getStringExtra("name");
		// Falls back to the cached vCard name when no name extra was passed.
		if(TextUtils.isEmpty(mName)){
			mName = VCardProvider.getInstance().getCacheName(mId);
		}
		// Local user first, then the peer.
		mContactAdapter.addItem(new IMContact(IMKernel.getLocalUser(), VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser())));
		mContactAdapter.addItem(new IMContact(mId, mName));
		
		// Listening for blacklist changes lets onEventRunEnd redraw the toggle once the change is
		// applied.
		addAndManageEventListener(BlackListPlugin.IM_BlackListChanged);
		registerPlugin(new ReportPlugin());
		setTheme(R.style.ActionSheetStyleIOS7);
	}
	@Override
	protected void onAddSection(SectionAdapter sectionAdapter) {
		super.onAddSection(sectionAdapter);
		sectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		mInfoItemAdapter = new InfoItemAdapter().setOnToggleChangeListener(this).setShowBottomLine(true);
		// The toggle starts from the peer's current blacklist state.
		mInfoItemAdapter.addItem(new InfoItem(R.string.chat_add_black)
			.setToggle(true).setToggleCheck(BlackListPlugin.getInterface().isInBlackList(mId)));
		mInfoItemAdapter.addItem(new InfoItem(R.string.chat_clearmsg).showArrow(false).setWideMode(true));
		mInfoItemAdapter.addItem(new InfoItem(R.string.im_chat_info_report).showArrow(false).setWideMode(true));
		sectionAdapter.addSection(mInfoItemAdapter);
	}
	
	@Override
	public void onInitLaunchAddressBooksBundle(Bundle bundle) {
		super.onInitLaunchAddressBooksBundle(bundle);
		// Preselects the peer when the address book is opened from this screen.
		bundle.putString("defaultUserId", mId);
		bundle.putString("defaultUserName", mName);
	}
	
	@Override
	public void onToggle(ToggleButton toggleButton, boolean on) {
		InfoItem infoitem = (InfoItem) toggleButton.getTag();
		// Items are told apart by comparing their name with the string resource.
		if(BUtils.textEquals(infoitem.name, R.string.chat_add_black)){
			if(on){
				// toggleCheck is set at once, before the server replies; the list is redrawn when
				// the change event arrives.
				infoitem.toggleCheck = true;
				pushEvent(BlackListPlugin.IM_AddBlackList,mId);
			}else{
				infoitem.toggleCheck = false;
				pushEvent(BlackListPlugin.IM_DeleteBlackList,mId);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InfoItem){
			InfoItem infoItem = (InfoItem)item;
			// Reports with type "1" and the peer id.
			if(BUtils.textEquals(infoItem.name, R.string.im_chat_info_report)){
				ReportPlugin.reportUser(this,"1",mId);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BlackListPlugin.IM_BlackListChanged){
			if(event.isSuccess()){
				mInfoItemAdapter.notifyDataSetChanged();
				if(BlackListPlugin.getInterface().isInBlackList(mId)){
					UserRemarkManager.getInstance().removeContact(mId);
				}
			}
		}
	}

}
