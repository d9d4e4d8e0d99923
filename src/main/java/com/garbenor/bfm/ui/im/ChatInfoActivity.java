/*
 * Shows chat details as a list whose pull-to-refresh is disabled. The list's SectionAdapter holds
 * a spacer, a four-column member grid with its own trailing spacer (left out when opened from a
 * discussion) and any sections a subclass adds through onAddSection. The grid adapter appends an
 * "add" cell, plus an optional "minus" cell, after the real contacts. onGridItemClicked maps
 * positions back through getRealCount: minus toggles delete mode, add checks friendship and the
 * member limit before opening the address book, and a contact opens a chat. A clear-messages item
 * pushes DB_DeleteMessage for mId, and a toast follows when the event ends.
 */
package com.garbenor.bfm.ui.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class ChatInfoActivity extends PullToRefreshActivity implements View.OnClickListener{

	static class ViewHolder{
		@ViewInject(id=R.id.ivAvatar)
		ImageView mImageViewAvatar;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.ivDel)
		View mViewDel;
	}
	
	/**
	 * The base count covers the real contacts only; the extra cells exist only through the
	 * getCount override.
	 */
	class ContactAdapter extends SetBaseAdapter<IMContact>{

		private boolean mIsEdit;
		private boolean mHasDel;
		
		public void setHasDel(boolean bHas){
			// Does not call notifyDataSetChanged, so it should be set before the grid is drawn.
			mHasDel = bHas;
		}
		
		public void setIsEdit(boolean bEdit){
			mIsEdit = bEdit;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.chat_info_adapter_contact);
			ViewHolder holder = (ViewHolder)convertView.getTag();
			// Example: with 3 contacts and mHasDel true, positions 0 to 2 are contacts, 3 is add
			// and 4 is minus.
			if(position == super.getCount() + 1){//减
				holder.mViewDel.setVisibility(View.GONE);
				holder.mTextViewName.setText(null);
				holder.mImageViewAvatar.setImageResource(R.drawable.gen_chat_minus);
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, null);
			}else if(position == super.getCount()){//添加
				holder.mViewDel.setVisibility(View.GONE);
				holder.mTextViewName.setText(null);
				holder.mImageViewAvatar.setImageResource(R.drawable.gen_chat_add);
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, null);
			}else{
				IMContact c = (IMContact) getItem(position);
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, c.getId());
				String remark = UserRemarkManager.getInstance().getRemark(c.getId());
				if(!TextUtils.isEmpty(remark)){
					holder.mTextViewName.setText(remark);
				}else{
					holder.mTextViewName.setText(c.getName());
				}
				// The delete badge shows only in edit mode and never for the local user. Its tag
				// carries the contact, and clicks reach this activity's onClick, which is empty in
				// this class.
				if(mIsEdit){
					if(IMKernel.isLocalUser(c.getId())){//自己不能删除
						holder.mViewDel.setVisibility(View.GONE);
					}else{
						holder.mViewDel.setVisibility(View.VISIBLE);
					}
				}else{
					holder.mViewDel.setVisibility(View.GONE);
				}
				
				holder.mViewDel.setTag(c);
				holder.mViewDel.setOnClickListener(ChatInfoActivity.this);
			}
			return convertView;
		}
		
		@Override
		public int getCount() {
			// With mHasDel false, only the add cell is appended, so the minus position is never
			// produced.
			return super.getCount() + (mHasDel ? 2 : 1);
		}
		
		public int getRealCount(){
			return super.getCount();
		}
	}
	
	protected InfoItemAdapter mInfoItemAdapter;
	
	protected ContactAdapter mContactAdapter;
	
	protected String mId;
	
	/**
	 * Affects both the non-friend check and the "exists_people" count when adding members.
	 */
	protected boolean mIsGroupChat=false;
	
	protected boolean mIsFromDiscusion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before the base onCreate runs, so onCreateAdapter sees mIsFromDiscusion whenever it
		// is called.
		mId = getIntent().getStringExtra("id");
		mIsFromDiscusion = getIntent().getBooleanExtra("isFromDiscusion", false);
		super.onCreate(savedInstanceState);
		disableRefresh();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.chat_info;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		
		if(!mIsFromDiscusion){
			// mContactAdapter is assigned only here, so it stays null when the screen is opened
			// from a discussion.
			sa.addSection(new GridAdapterWrapper(mContactAdapter = new ContactAdapter(), 4)
												.setHorizontalSpace(SystemUtils.dipToPixel(this, 11))
												.setVerticalSpace(SystemUtils.dipToPixel(this, 8))
												.setOnGridItemClickListener(this)
												.setGridLayoutId(R.layout.chat_gridadapter_bg));
			sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		}
		
		onAddSection(sa);
		return sa;
	}
	
	/**
	 * Subclasses add their sections here, after the grid.
	 */
	protected void onAddSection(SectionAdapter sa){};

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v,
			final int grid_position) {
		super.onGridItemClicked(gaw, v, grid_position);
		final int position = grid_position;
		// Same mapping as getView: real count + 1 toggles edit mode, real count opens add, lower
		// positions are contacts.
		if(position == mContactAdapter.getRealCount()+1){
			mContactAdapter.setIsEdit(!mContactAdapter.mIsEdit);
		}else if(position == mContactAdapter.getRealCount()){
			Bundle b = new Bundle();
	    	b.putBoolean("ischeck", true);
	    	// The hook runs before the checks, so a subclass can add extras even when the launch
	    	// is then cancelled.
	    	onInitLaunchAddressBooksBundle(b);
			// A one-to-one chat with a non-friend cannot add people; it only shows a toast.
			if(!mIsGroupChat && !IMKernel.getInstance().isFriend(mId)){
				mToastManager.show(R.string.groupchat_not_friend);
				return;
			}else if(mContactAdapter.getRealCount() >= BUtils.getLimitGroupMemberNum()){
				if(BUtils.isVip()){
					mToastManager.show(R.string.userdatail_create_group_fail_max);
				}else{
					showYesNoDialog(R.string.gold_btn_chongzhi, R.string.group_notify_vip,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int which) {
							if(which==DialogInterface.BUTTON_POSITIVE){
								SystemUtils.launchActivity(ChatInfoActivity.this, VIPCenterActivity.class);
							}
						}
					});
				}
				return;
			}
			if(mIsGroupChat){
				// Example: 5 members in a group chat give "4"; a one-to-one chat always sends "0".
				b.putString("exists_people", String.valueOf(mContactAdapter.getRealCount()-1));
	    	}else{
	    		b.putString("exists_people", String.valueOf(0));
	    	}
			
			b.putBoolean("has_title", true);
			SystemUtils.launchActivity(this, BFMAddressBooksActivity.class, b);
		}else{
			IMContact c = (IMContact) mContactAdapter.getItem(position);
			ActivityType.launchChatActivity(this, 6, c.getId(), c.getName());
		}
	}
	
	public void onInitLaunchAddressBooksBundle(Bundle b){
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item,View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InfoItem){
			InfoItem ii = (InfoItem)item;
			// Only the item whose name matches the clear-messages string opens the dialog, and
			// only its positive button deletes mId's messages.
			if(BUtils.textEquals(ii.name, R.string.chat_clearmsg)){
				showYesNoDialog(R.string.chat_clearmsg_dialog, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==DialogInterface.BUTTON_POSITIVE){
							pushEvent(EventCode.DB_DeleteMessage,mId);
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.DB_DeleteMessage){
			mToastManager.show(R.string.clear_success);
		}
	}
	
	
}
