/*
 * Shows the user's friends, IM groups and qz circles in one letter-sorted, swipe-to-delete list,
 * with a check mode where the user picks people to start or grow a group chat. onCreate reads the
 * intent extras, builds the list through onCreateAdapter, registers the HTTP runners and then asks
 * for the circle list. Results come back through onEventRunEnd, which refills the adapters and
 * decides whether the search bar, group toggle and empty text show. In check mode ChooseAdapter
 * mirrors the checked items through onAddChecked and onRemoveChecked. The OK button either returns
 * the picks to the caller or checks the member limit before creating the group.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.friend.AddressBooksActivity;
import com.garbenor.im.ui.friend.IMAdbAdapter;
import com.garbenor.im.ui.friend.IMContactAdapter;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BFMAddressBooksActivity extends AddressBooksActivity implements AdapterView.OnItemClickListener,
		SwipeAdapterWrapper.SwipeEnableCallback{

	/**
	 * Toggle that hides or restores the group and circle sections; its selected state means they
	 * are hidden.
	 */
	@ViewInject(click="onClick",id=R.id.tv_group_trigger)
	TextView mTextViewTrigger;
	@ViewInject(id=R.id.tv_no_result)
	TextView mTextViewNoResult;
	@ViewInject(id=R.id.btnOK)
	TextView mTextViewOK;
	@ViewInject(id=R.id.view)
	View mViewSearch;
	@ViewInject(id=R.id.viewChoose)
	View mViewChoose;
	@ViewInject(id=R.id.hlv)
	HListView mHListView;
	
	private ChooseAdapter mChooseAdapter;
	private BFMQzGroupAdapter mQzGroupAdapter;
	private SwipeAdapterWrapper mSwipAdapterWrapper;
	
	private boolean mHasTitle;
	
	/**
	 * When true in check mode, groups and circles are listed too, and OK returns the checked items
	 * as the activity result instead of creating a group.
	 */
	private boolean mCheckGroupAndUser = false;
	
	/**
	 * Count of members already in the target group, kept as the raw extra string and parsed in
	 * checkCreateGroup; "0" when the extra is absent.
	 */
	private String mExistsPeople = "0";
	
	private TextView mTextViewRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so these fields already hold the intent
		// values while the base class sets up.
		mGroupId = getIntent().getStringExtra("id");
		mExistsPeople = getIntent().getStringExtra("exists_people")==null?mExistsPeople:
			getIntent().getStringExtra("exists_people");
		mHasTitle = getIntent().getBooleanExtra("has_title", false);
		mCheckGroupAndUser = getIntent().getBooleanExtra("check_group_user", false);
		
		super.onCreate(savedInstanceState);
		
		// Binds the @ViewInject fields and the trigger's click handler; the fields below are null
		// until this runs.
		FinalActivity.initInjectedView(this);
		
		// Deleting works by swiping rows, so the inherited context menu on the list is switched
		// off.
		unregisterForContextMenu(getListView());
		
		// Check mode shows a horizontal strip of chosen avatars, spaced and padded 9dp, above the
		// OK button.
		if(mIsCheck){
			mHListView.setDividerWidth(SystemUtils.dipToPixel(this, 9));
			mHListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mHListView.setCacheColorHint(Color.TRANSPARENT);
			mChooseAdapter = new ChooseAdapter();
			mHListView.setAdapter(mChooseAdapter);
			mHListView.setOnItemClickListener(this);
			SystemUtils.setPaddingLeft(mHListView, SystemUtils.dipToPixel(this, 9));
			mHListView.setClipToPadding(false);
			
			mTextViewOK.setOnClickListener(this);
			updateOKBtn();
			
			mTextViewTitle.setText(R.string.launch_groupchat);
			// This title button toggles select-all; onTitleRightButtonClicked decides which way to
			// go by comparing its current text.
			mTextViewRight = (TextView) addTextButtonInTitleRight(R.string.createchat_allchoose);
		}else{
			mViewChoose.setVisibility(View.GONE);
		}
		
		BUtils.setGenLineDivider(this);
		new EditTextClearHelper(mEditText, findViewById(R.id.ivClear));
		
		addAndManageEventListener(EventCode.IM_GetGroupChatList);
		addAndManageEventListener(EventCode.IM_GetFriendList);
		addAndManageEventListener(EventCode.IM_QuitGroupChat);
		addAndManageEventListener(EventCode.IM_DeleteFriend);
		addAndManageEventListener(BFMEventCode.LOCAL_UserRemarkChanged);
		
		// Both runners are registered here, before the first pushEventNoProgress below.
		// HTTP_DiscusionQuit also needs its runner before any swipe delete can push it.
		// The qz chat and its info screen register the same runner for HTTP_DiscusionDetails (the
		// last registration serves the whole app), and their results reach this screen too.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DiscusionDetails, new SimpleGetListRunner("/qz/list", QzList.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DiscusionQuit, new SimpleRunner("/qz/quit"));
		
		// Fetches the circle list without a progress dialog; the reply fills mQzGroupAdapter in
		// onEventRunEnd.
		pushEventNoProgress(BFMEventCode.HTTP_DiscusionDetails);
		
		initView();
	}
	
	private void initView(){
		if (!this.mHasTitle) {
			mRelativeLayoutTitle.setVisibility(View.GONE);
		}
	}
	
	protected void onInitAttribute(BaseActivity.BaseAttribute ba){
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.addressbooks;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mContactAdapter = onCreateContactAdapter();
		mGroupAdapter = onCreateGroupAdapter();
		mQzGroupAdapter = onCreateQzGroupAdapter();
		
		LetterSortAdpaterWrapper adapter = new LetterSortAdpaterWrapper()
		.addAdapter(mContactAdapter).setSectionAdapter(new LetterSectionAdapter());
		// Reduces to !mIsCheck || mCheckGroupAndUser: a plain pick of people lists only contacts.
		if(!mIsCheck || (mIsCheck && mCheckGroupAndUser)){
			adapter.addAdapter(mGroupAdapter);
			adapter.addAdapter(mQzGroupAdapter);
		}

		mLetterSortAdapter = adapter;
		
		// The swipe wrapper routes each row's delete view back to onClick as R.id.viewDelete, with
		// the row item as its tag.
		mSwipAdapterWrapper = new SwipeAdapterWrapper(mLetterSortAdapter).setSwipeEnableCallback(this)
				.setOnClickListener(this);
		return mSwipAdapterWrapper;
	}
	
	@Override
	public boolean isSwipeEnable(int position) {
		if(!mIsCheck){
			Object item = mLetterSortAdapter.getItem(position);
			if(item != null && (item instanceof IMContact || item instanceof IMGroup)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnOK){
			if(mCheckGroupAndUser){
				// Returns every checked item, both contacts and groups, as one serializable list
				// under "users".
				List<Object> users = new ArrayList<Object>(mMapCheckIdToItem.values());
				
				Intent i = new Intent();
				i.putExtra("users", (Serializable)users);
				setResult(RESULT_OK, i);
				finish();
			}else{
				checkCreateGroup();
			}
		}else if(v.getId() == R.id.viewDelete){
			requestDeleteItem(v.getTag());
			invalidateViews();
		}else if(v.getId() == R.id.tv_group_trigger){
			// Selecting clears the groups and hides the circles. Deselecting reloads the groups
			// from IMKernel and shows the circles again.
			mTextViewTrigger.setSelected(!mTextViewTrigger.isSelected());
			if (mTextViewTrigger.isSelected()) {
				this.mGroupAdapter.clear();
				this.mQzGroupAdapter.setIsShow(false);
				this.mLetterSortAdapter.notifyDataSetChanged();
				mTextViewTrigger.setText(R.string.address_book_open);
			} else {
				this.mQzGroupAdapter.setIsShow(true);
				this.mGroupAdapter.replaceAll(IMKernel.getInstance().getAllGroup());
				this.mLetterSortAdapter.notifyDataSetChanged();
				mTextViewTrigger.setText(R.string.address_book_close);
			}
		}else{
			super.onClick(v);
		}
	}
	
	protected void checkCreateGroup(){
		// The sum counts the picked users, the existing members and one more. For example, 10
		// picked with exists_people "40" gives 51, which is blocked when the limit is 50.
		if(mMapCheckUserIds.size() + Integer.valueOf(mExistsPeople) + 1 > BUtils.getLimitGroupMemberNum()){
			// A VIP is already at the top limit, so only a toast shows; anyone else gets a dialog
			// whose positive button opens the VIP center.
			if(BUtils.isVip()){
				mToastManager.show(R.string.userdatail_create_group_fail_max);
			}else{
				showYesNoDialog(R.string.gold_btn_chongzhi, R.string.group_notify_vip,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							SystemUtils.launchActivity(BFMAddressBooksActivity.this, VIPCenterActivity.class);
						}
					}
				});
			}
		}else{
			createGroupOrAddGroupMember();
		}
	}
	
	@Override
	public void requestDeleteItem(Object item) {
		if(item != null){
			// The BFMQzGroup test must come before IMGroup, since a circle is also an IMGroup.
			// Leaving a circle has no confirmation, and its reply reloads the circle list in
			// onEventRunEnd.
			if(item instanceof BFMQzGroup){ // 退出圈子
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("qz_id", ((BFMQzGroup) item).getId());
				param.put("uid", IMKernel.getLocalUser());
				pushEvent(BFMEventCode.HTTP_DiscusionQuit, param);
			}else if(item instanceof IMGroup){
				final IMGroup g = (IMGroup)item;
				showYesNoDialog(R.string.message_group_quit_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							pushEvent(EventCode.IM_QuitGroupChat, g.getId());
						}
					}
				});
			}else if(item instanceof IMContact){
				final IMContact c = (IMContact)item;
				showYesNoDialog(R.string.message_friend_delete_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							pushEvent(EventCode.IM_DeleteFriend, c.getId());
						}
					}
				});
			}
		}
	}

	@Override
	protected void onContactClicked(IMContact contact) {
		if(mIsCheck){
			checkItem(contact);
		}else{
			// Contacts open the chat screen with type 6; circles use type 3 in onGroupClicked.
			ActivityType.launchChatActivity(this, 6, contact.getId()
					, contact.getName());
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// List-change events always refresh the visibility. Fetch and quit events refresh it only
		// when they succeed.
		if(code == EventCode.IM_FriendListChanged
				|| code == EventCode.IM_GroupChatListChanged){
			dealVisible();
		}else if(code == EventCode.IM_QuitGroupChat
				|| code == EventCode.IM_GetGroupChatList
				|| code == EventCode.IM_GetFriendList){
			if(event.isSuccess())
				dealVisible();
		}else if(code == EventCode.IM_DeleteFriend){
			if(event.isSuccess()){
				String id = (String)event.getParamAtIndex(0);
				// Drops the stored remark of the friend who was deleted.
				UserRemarkManager.getInstance().removeContact(id);
			}
		}else if(code == BFMEventCode.LOCAL_UserRemarkChanged){
			// Reloading the contacts redraws names through getName, so an edited remark shows at
			// once.
			mContactAdapter.replaceAll(IMKernel.getInstance().getAllContact());
		}else if(code == BFMEventCode.HTTP_DiscusionDetails){
			JSONObject jsobResult = event.findReturnParam(JSONObject.class);
			// A missing result leaves the current circles untouched. A JSONException after the
			// clear keeps only the items added before it.
			if(jsobResult == null) return;
			try {
				JSONArray jsaList = jsobResult.getJSONArray("list");
				mQzGroupAdapter.clear();
				for(int i=0;i<jsaList.length();i++){
					JSONObject jsob = jsaList.getJSONObject(i);
					BFMQzGroup item = new BFMQzGroup(jsob.getString("id"),
							jsob.getString("name"));
					item.mCountOfMembers = jsob.getInt("num");
					mQzGroupAdapter.addItem(item);
				}
				// Both the sorting adapter and the swipe wrapper are notified, so the section
				// layout and the swipe rows see the new circles.
				mLetterSortAdapter.notifyDataSetChanged();
				mSwipAdapterWrapper.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(code == BFMEventCode.HTTP_DiscusionQuit){
			// After leaving a circle, the list is fetched again rather than edited locally.
			pushEventNoProgress(BFMEventCode.HTTP_DiscusionDetails);
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		dealSearchResult();
	}
	
	protected void dealSearchResult() {
		// Only when the search bar is shown does an empty filtered list switch on the no-result
		// text.
		if (mViewSearch != null && mViewSearch.getVisibility() == View.VISIBLE) {
			if (mLetterSortAdapter.getCount() == 0) {
				mTextViewNoResult.setVisibility(View.VISIBLE);
				mTextViewNoResult.setText(R.string.addressbooks_no_result);
			} else {
				mTextViewNoResult.setVisibility(View.GONE);
			}
		}
	}
	
	protected void dealVisible() {
		// The search bar is hidden when all three lists are empty, or in check mode when groups
		// exist but there are no contacts to pick. The trigger goes INVISIBLE, keeping its space.
		if ((mGroupAdapter.getAllItem().size() == 0 && mQzGroupAdapter.getAllItem().size()==0 && mContactAdapter
				.getAllItem().size() == 0)
				|| (mGroupAdapter.getAllItem().size() > 0
						&& mContactAdapter.getAllItem().size() == 0 && mIsCheck)) {
			mViewSearch.setVisibility(View.GONE);
			this.mTextViewTrigger.setVisibility(View.INVISIBLE);
			mTextViewNoResult.setVisibility(View.INVISIBLE);
			mTextViewNoResult.setText(R.string.addressbooks_empty);
		} else {
			mViewSearch.setVisibility(View.VISIBLE);
			mTextViewNoResult.setVisibility(View.GONE);
			if (mIsCheck)
				this.mTextViewTrigger.setVisibility(View.GONE);
			else
				this.mTextViewTrigger.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Select-all checks every contact, and the other branch unchecks them all. The label
		// itself flips in onAddChecked and onRemoveChecked.
		if(mTextViewRight.getText().equals(getString(R.string.createchat_allchoose))){
			for(IMContact c:mContactAdapter.getAllItem()){
				addCheckItem(c);
			}
			invalidateViews();
		}else{
			for(IMContact c:mContactAdapter.getAllItem()){
				removeCheckItem(c);
			}
			invalidateViews();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping an avatar in the chosen strip unchecks that item.
		Object item = parent.getItemAtPosition(position);
        if(item != null){
            removeCheckItem(item);
            invalidateViews();
        }
	}
	@Override
	protected void onAddChecked(Object item) {
		super.onAddChecked(item);
		// mChooseAdapter exists only in check mode, so outside it no strip or OK button is
		// updated.
		if(mChooseAdapter != null){
            if(item instanceof IDObject){
            	mChooseAdapter.addItem((IDObject)item);
            }
            updateOKBtn();
        }
		// Once the chosen count equals the contact count, for example 5 of 5, the title button
		// turns into cancel.
		if(mChooseAdapter.getAllItem().size() == mContactAdapter.getCount()){
			mTextViewRight.setText(R.string.cancel);
		}
	}
	@Override
	protected void onRemoveChecked(Object item) {
		super.onRemoveChecked(item);
		if(mChooseAdapter != null){
            if(item instanceof IDObject){
                mChooseAdapter.removeItem((IDObject) item);
            }
            updateOKBtn();
        }
		// The label returns to select-all only when nothing at all is chosen.
		if(mChooseAdapter.getAllItem().size() == 0){
			mTextViewRight.setText(R.string.createchat_allchoose);
		}
	}
	
	public void updateOKBtn(){
        if(mChooseAdapter != null){
            // OK is enabled only with at least one checked item, and its label shows that count.
            if(mMapCheckIdToItem.size() > 0){
            	mTextViewOK.setEnabled(true);
            }else{
            	mTextViewOK.setEnabled(false);
            }
            mTextViewOK.setText(getString(R.string.createchat_ok,mMapCheckIdToItem.size()));
        }
    }
	
	@Override
	public void onBackPressed() {
		// Without its own title the screen sits inside a parent activity, so back is handed to
		// that parent.
		if(mHasTitle)
			super.onBackPressed();
		else
			getParent().onBackPressed();
	}
	
	/**
	 * Adapter for the chosen-avatar strip. getCount adds one trailing tile after the real items.
	 */
	static private class ChooseAdapter extends SetBaseAdapter<IDObject>{

		VCardProvider.AvatarNameManager mAvatarManager = VCardProvider.getInstance().createAvatarManager();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Each 40dp round avatar view is created once and then reused through convertView.
                CircleImageView iv = new CircleImageView(parent.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsHListView.LayoutParams lp = new AbsHListView.LayoutParams(
                		SystemUtils.dipToPixel(parent.getContext(), 40),
                		SystemUtils.dipToPixel(parent.getContext(), 40));
                iv.setLayoutParams(lp);
                convertView = iv;
            }
            
            ImageView iv = (ImageView)convertView;
            // The position just past the real items is the trailing tile. Its avatar binding is
            // cleared first, so a reused view does not keep an earlier user's picture.
            if(position == super.getCount()){
            	mAvatarManager.setAvatar(iv, null, 0);
            	XApplication.setBitmap(iv, "", R.drawable.chat_groupchat_add);
            }else{
	            IDObject ido = (IDObject)getItem(position);
	            if(ido instanceof IMContact){
	            	// The avatar manager is passed kind 1 for contacts and 2 for groups.
	            	mAvatarManager.setAvatar(iv, ido.getId(), 1);
	            }else if(ido instanceof IMGroup){
	            	mAvatarManager.setAvatar(iv, ido.getId(), 2);
	            }
	             
            }
            return convertView;
        }
		
		@Override
        public int getCount() {
            return super.getCount() + 1;
        }
	}
	
	protected IMContactAdapter onCreateContactAdapter(){
		return new BFMIMContactAdapter(this);
	}
	
	/**
	 * The circle adapter gets the same check and click callbacks and check flag as the other
	 * sections, so its rows behave like theirs.
	 */
	protected BFMQzGroupAdapter onCreateQzGroupAdapter() {
		BFMQzGroupAdapter gadapter = new BFMQzGroupAdapter(this);
		gadapter.setOnCheckCallBack(this);
		gadapter.setOnChildViewClickListener(this);
		gadapter.setIsCheck(mIsCheck);
		return gadapter;
	}
	
	@Override
	protected void onGroupClicked(IMGroup group) {
		// Outside check mode, circles open their chat with type 3. Other groups, and any click in
		// check mode, go to the base class.
		if(!mIsCheck && group instanceof BFMQzGroup){
			ActivityType.launchChatActivity(this, 3, group.getId()
					, group.getName());
		}else{
			super.onGroupClicked(group);
		}
	}
	
	private static class BFMIMContactAdapter extends IMContactAdapter{
		public BFMIMContactAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected void onUpdateView(IMAdbAdapter.AdbViewHolder viewHolder, IMContact item,
				int position) {
			super.onUpdateView(viewHolder, item, position);
			viewHolder.mTextViewName.setText(getName(item));
		}

		@Override
		public String getItemName(int position) {
			// Returns the same remark-first name that the row shows, so the name reported for a
			// position matches the visible text.
			return getName((IMContact)getItem(position));
		}
		
		/**
		 * A non-empty remark wins over the contact's own name.
		 */
		protected String getName(IMContact c){
			String remark = UserRemarkManager.getInstance().getRemark(c.getId());
			if(TextUtils.isEmpty(remark)){
				remark = null;
			}
			return TextUtils.isEmpty(remark)?c.getName():remark;
		}
	}
	
	
}
