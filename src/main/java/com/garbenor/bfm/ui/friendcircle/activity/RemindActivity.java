/*
 * Lets the user pick contacts and returns them to the caller as a serializable list of Contacts.
 * Check mode is switched on before the parent's onCreate, so tapping a contact toggles it in the
 * parent's check maps. The onAddChecked and onRemoveChecked hooks copy each change into a
 * horizontal strip of chosen avatars, the OK button count and the select-all/cancel title button.
 * Event callbacks refresh the empty and search views and reload contacts when remarks change. OK
 * builds the result from mMapCheckUserIds and mMapUserIdToName, then finishes.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.garbenor.bfm.ui.friendcircle.model.Contacts;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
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

import java.util.ArrayList;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RemindActivity extends AddressBooksActivity implements AdapterView.OnItemClickListener,
												SwipeAdapterWrapper.SwipeEnableCallback{
	public final static String Param_Key="contacts";
	/**
	 * chooseOk stores the ArrayList of Contacts under this key in the result bundle.
	 */
	public final static String Result_Key="contacts";
	@ViewInject(id = R.id.btnOK)
    TextView mTextViewOK;
	/** 已选择头像 */
	@ViewInject(id = R.id.hlv)
	HListView mHListView;
	@ViewInject(id = R.id.tv_no_result)
    TextView mTextViewNoResult;
	private SwipeAdapterWrapper mSwipAdapterWrapper;
	@ViewInject(id = R.id.viewChoose)
	View mViewChoose;
	private TextView mTextViewRight;
	@ViewInject(id = R.id.view)
    View mViewSearch;
	
	private ChooseAdapter mChooseAdapter;
	private String mExistsPeople = "0";
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.publishmoode_remind;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With check mode on, onContactClicked toggles selection instead of opening a chat, and
		// isSwipeEnable returns false for every row.
		mIsCheck=true;
		// Falls back to "0" when the caller passes no "exists_people" extra.
		mExistsPeople = getIntent().getStringExtra("exists_people") != null ? getIntent().getStringExtra("exists_people") : mExistsPeople;
		super.onCreate(savedInstanceState);
		// Fields marked @ViewInject stay null until this call, so all view setup below must come
		// after it.
		FinalActivity.initInjectedView(this);
		unregisterForContextMenu(getListView());
		
		mHListView.setDividerWidth(SystemUtils.dipToPixel(this, 9));
		mHListView.setSelector(new ColorDrawable(0));
		mHListView.setCacheColorHint(0);
		mChooseAdapter=new ChooseAdapter();
		mHListView.setAdapter(mChooseAdapter);
		mHListView.setOnItemClickListener(this);
		SystemUtils.setPaddingLeft(mHListView, SystemUtils.dipToPixel(this, 9));
		mHListView.setClipToPadding(false);
		mTextViewOK.setOnClickListener(this);
		// Runs only after mChooseAdapter exists, because updateOKBtn does nothing while it is
		// null; it sets the initial enabled state and count.
		updateOKBtn();
		
		// The button's text also acts as state: onTitleRightButtonClicked compares it to decide
		// between select all and clear.
		mTextViewRight = (TextView)addTextButtonInTitleRight(R.string.createchat_allchoose);
		
		BUtils.setGenLineDivider(this);
		new EditTextClearHelper(mEditText, findViewById(R.id.ivClear));
		addAndManageEventListener(EventCode.IM_GetFriendList);
		addAndManageEventListener(EventCode.IM_DeleteFriend);
		addAndManageEventListener(BFMEventCode.LOCAL_UserRemarkChanged);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mContactAdapter=onCreateContactAdapter();
		mGroupAdapter=onCreateGroupAdapter();
		
		LetterSortAdpaterWrapper lsaw=new LetterSortAdpaterWrapper();
		lsaw.addAdapter(mContactAdapter);
		lsaw.setSectionAdapter(new AddressBooksActivity.LetterSectionAdapter());
		mLetterSortAdapter=lsaw;
		
		mSwipAdapterWrapper=new SwipeAdapterWrapper(mLetterSortAdapter).setSwipeEnableCallback(this).setOnClickListener(this);
		
		return mSwipAdapterWrapper;
	}

	@Override
	public boolean isSwipeEnable(int position) {
		if(!mIsCheck){
			Object obj=mLetterSortAdapter.getItem(position);
			if(obj!=null&&(obj instanceof IMContact||obj instanceof IMGroup)){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnOK){
			chooseOk();
		}else if(v.getId()==R.id.viewDelete){
			// The delete view's tag carries the row's item, which requestDeleteItem acts on.
			requestDeleteItem(v.getTag());
			invalidateViews();
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * Builds one Contacts per checked entry, using the map value as the user id and looking up its
	 * name; two checked users give a two-item list. An id missing from mMapUserIdToName gives a
	 * null name.
	 */
	private void chooseOk(){
		ArrayList<Contacts> lst = new ArrayList<Contacts>();
		for (Map.Entry<String, String> entry : mMapCheckUserIds.entrySet()) {
            Contacts contact = new Contacts(entry.getValue(), mMapUserIdToName.get(entry.getValue()));
            lst.add(contact);
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(Result_Key, lst);
        intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void requestDeleteItem(Object obj) {
		if(obj!=null){
			if(obj instanceof IMGroup){
				final IMGroup g=(IMGroup)obj;
				showYesNoDialog(R.string.message_group_quit_sure, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							pushEvent(EventCode.IM_QuitGroupChat, g.getId());
						}
					}
				});
			}else if(obj instanceof IMContact){
				final IMContact c=(IMContact)obj;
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
	protected IMContactAdapter onCreateContactAdapter() {
		return new BFMIMContactAdapter(this);
	}

	@Override
	protected void onContactClicked(IMContact imContact) {
		if(mIsCheck){
			checkItem(imContact);
		}else{
			// Reached only when check mode is off.
			ActivityType.launchChatActivity(this, 6, imContact.getId(), imContact.getName());
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code=event.getEventCode();
		if(code==EventCode.IM_FriendListChanged||code==EventCode.IM_GroupChatListChanged){
			dealVisible();
		}else if(code==EventCode.IM_QuitGroupChat||code==EventCode.IM_GetGroupChatList||code==EventCode.IM_GetFriendList){
			if(event.isSuccess()){
				dealVisible();
			}
		}else if(code==EventCode.IM_DeleteFriend){
			if(event.isSuccess()){
				String id=(String)event.getParamAtIndex(0);
				UserRemarkManager.getInstance().removeContact(id);
			}
		}else if(code==BFMEventCode.LOCAL_UserRemarkChanged){
			mContactAdapter.replaceAll(IMKernel.getInstance().getAllContact());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		dealSearchResult();
	}
	
	/**
	 * Acts only while the search bar is visible. It shows the no-result text when the filtered
	 * list has no rows.
	 */
	protected void dealSearchResult(){
		if(mViewSearch != null && mViewSearch.getVisibility() == View.VISIBLE){
			if(mLetterSortAdapter.getCount() == 0){
				mTextViewNoResult.setVisibility(View.VISIBLE);
				mTextViewNoResult.setText(R.string.addressbooks_no_result);
			}else{
				mTextViewNoResult.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows the empty message and hides search when there are no groups and no contacts. In check
	 * mode it also does this when only groups exist, since groups are not listed and nothing could
	 * be picked. Example: 3 groups, 0 contacts, check mode on gives the empty message.
	 */
	protected void dealVisible(){
		if(mGroupAdapter.getAllItem().size() == 0 && mContactAdapter.getAllItem().size() == 0 ||
		    mGroupAdapter.getAllItem().size() > 0 && mContactAdapter.getAllItem().size() == 0 && mIsCheck){
			mViewSearch.setVisibility(View.GONE);
			mTextViewNoResult.setVisibility(View.VISIBLE);
			mTextViewNoResult.setText(R.string.addressbooks_empty);
		}else{
			mViewSearch.setVisibility(View.VISIBLE);
			mTextViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		// Select all adds every contact and clear removes every contact. The label itself flips
		// inside onAddChecked and onRemoveChecked, not here.
		if(mTextViewRight.getText().equals(getString(R.string.createchat_allchoose))){
			for (IMContact c : mContactAdapter.getAllItem()) {
				addCheckItem(c);
			}
			invalidateViews();
		}else {
			for (IMContact c : mContactAdapter.getAllItem()) {
				removeCheckItem(c);
			}
			invalidateViews();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj=parent.getItemAtPosition(position);
		if(obj!=null){
			removeCheckItem(obj);
			invalidateViews();
		}
	}
	
	/**
	 * Holds the chosen items as avatars and adds one extra trailing cell for the add icon.
	 * Example: 2 chosen give getCount 3, and position 2 draws chat_groupchat_add.
	 */
	private static class ChooseAdapter extends SetBaseAdapter<IDObject>{

		VCardProvider.AvatarNameManager mAvatarManager=VCardProvider.getInstance().createAvatarManager();
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Cells are 40dp circular images, created only when there is no view to recycle.
				CircleImageView iv = new CircleImageView(parent.getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				AbsHListView.LayoutParams lp=new AbsHListView.LayoutParams(SystemUtils.dipToPixel(parent.getContext(), 40), SystemUtils.dipToPixel(parent.getContext(), 40));
				iv.setLayoutParams(lp);
				convertView = iv;
			}
			ImageView iv=(ImageView)convertView;
			// the extra last position shows the add icon
			if(position==super.getCount()){
				mAvatarManager.setAvatar(iv, null, 0);
				XApplication.setBitmap(iv, "", R.drawable.chat_groupchat_add);
			}else{
				IDObject ido=(IDObject)getItem(position);
				if(ido instanceof IMContact){
					mAvatarManager.setAvatar(iv, ido.getId(), 1);
				}else if(ido instanceof IMGroup){
					mAvatarManager.setAvatar(iv, ido.getId(), 2);
				}
			}

			return convertView;
		}
		
		@Override
		public int getCount() {
			// The +1 is the add-icon cell tested in getView.
			return super.getCount()+1;
		}
		
	}
	
	@Override
	protected void onAddChecked(Object item) {
    	super.onAddChecked(item);
    	if(mChooseAdapter!=null){
    		if(item instanceof IDObject){
    			mChooseAdapter.addItem((IDObject)item);
    		}
    		updateOKBtn();
    	}
    	if(mChooseAdapter.getAllItem().size() == mContactAdapter.getCount()){
    		mTextViewRight.setText(R.string.cancel);
    	}
    }
    
	@Override
    protected void onRemoveChecked(Object item) {
    	super.onRemoveChecked(item);
    	if(mChooseAdapter!=null){
    		if(item instanceof IDObject){
    			mChooseAdapter.removeItem((IDObject)item);
    		}
    		updateOKBtn();
    	}
    	if(mChooseAdapter.getAllItem().size() == 0){
    		mTextViewRight.setText(R.string.createchat_allchoose);
    	}
    }
	
	/**
	 * OK is enabled only when at least one item is checked, and its label shows the count, for
	 * example 3 checked gives createchat_ok formatted with 3.
	 */
	public void updateOKBtn(){
		if(mChooseAdapter!=null){
			if (mMapCheckIdToItem.size() > 0) {
	            mTextViewOK.setEnabled(true);
	        } else {
	            mTextViewOK.setEnabled(false);
	        }
	        mTextViewOK.setText(getString(R.string.createchat_ok, mMapCheckIdToItem.size()));
		}
	}
	
	/**
	 * Shows a user's remark instead of their name wherever one is set, and uses the same value for
	 * both the displayed text and getItemName so they agree.
	 */
	private static class BFMIMContactAdapter extends IMContactAdapter{

		public BFMIMContactAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected void onUpdateView(IMAdbAdapter.AdbViewHolder holder, IMContact t,
				int position) {
			super.onUpdateView(holder, t, position);
			holder.mTextViewName.setText(getName(t));
		}
		
		@Override
		public String getItemName(int position) {
			return getName((IMContact)getItem(position));
		}
		
		/**
		 * An empty or missing remark falls back to the contact's own name.
		 */
		protected String getName(IMContact c){
			String remark = UserRemarkManager.getInstance().getRemark(c.getId());
			if(TextUtils.isEmpty(remark)){
				remark = null;
			}
			return TextUtils.isEmpty(remark) ? c.getName() : remark;
		}
	}
}
