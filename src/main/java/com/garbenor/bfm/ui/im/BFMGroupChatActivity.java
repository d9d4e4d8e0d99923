/*
 * Chat screen for an IM group held by IMKernel. It listens for group rename, delete, quit and
 * list-change events, and for downloads. The title falls back to the kernel's group name when the
 * chat has no name. The title-right info button is hidden while the kernel has no group for mId
 * and shown again when a list change finds the group. The screen closes after a successful delete
 * or quit, or when a list change shows the group gone. The @mention, photo-save and video-send
 * flows match the discussion chat, except that the video's group name comes from the kernel.
 */
package com.garbenor.bfm.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.groupredpackets.GroupRedpacketsSendPlugin;
import com.garbenor.bfm.im.message.location.LocationSendPlugin;
import com.garbenor.bfm.ui.rank.AdvertisementClickPlugin;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.im.ui.simpleimpl.GroupChatActivity;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

public class BFMGroupChatActivity extends BaseChatActivity{
	
	protected View mViewTitleRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 广告点击相关
		registerPlugin(new AdvertisementClickPlugin());
		// These registrations route the group events to onEventRunEnd below.
		addAndManageEventListener(EventCode.IM_ChangeGroupChatName);
		addAndManageEventListener(EventCode.IM_DeleteGroupChat);
		addAndManageEventListener(EventCode.IM_QuitGroupChat);
		addAndManageEventListener(EventCode.IM_GroupChatListChanged);
		// If mName is empty and the kernel has no matching group either, the title is left
		// unchanged.
		if (TextUtils.isEmpty(mName)){
			IMGroup group = IMKernel.getInstance().getGroup(mId);
			if (group != null){
				getTextViewTitle().setText(group.getName());
			}
		}
		// Goes through the override below, which hides the button when the group is not yet known.
		addImageButtonInTitleRight(R.drawable.top_more_black);
	}
	
	@Override
	protected void onInitEditViewSendPlugin() {
		
		mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.picture), R.drawable.chat_more_pic, 2));
		mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.photograph), R.drawable.chat_more_camera, 3));
		mEditView.addSendPlugin(new LocationSendPlugin());
		mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.screen), R.drawable.chat_more_video, 0));
		mEditView.addSendPlugin(new GroupRedpacketsSendPlugin(2));
		mEditView.invalidate();
		
		if(mEditView != null){
			for(ChatActivity.AddSendPlugin add : getPlugins(ChatActivity.AddSendPlugin.class)){
				add.onAddSendPlugin(mEditView, this);
			}
			mEditView.setOnEditListener(this);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Only the group id is passed to the info screen.
		SystemUtils.launchIDActivity(this, GroupChatInfoActivity.class, mId);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_group_chat;
	}
	
	/**
	 * Starts BFMGroupChatActivity with "id" and "name" extras. CLEAR_TOP reuses an instance already
	 * in the stack and closes the activities above it.
	 */
	public static void launch(Activity activity,String id , String name){
		Intent intent = new Intent(activity, BFMGroupChatActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public View addImageButtonInTitleRight(int resId){
		mViewTitleRight = super.addImageButtonInTitleRight(resId);
		// The button stays hidden until an IM_GroupChatListChanged event finds the group in the
		// kernel.
		if (null == IMKernel.getInstance().getGroup(mId)){
			mViewTitleRight.setVisibility(View.GONE);
		}
		return mViewTitleRight;
	}
	
	@Override
	public View addTextButtonInTitleRight(int textId){
		// Same visibility rule as the image button, for text buttons.
		mViewTitleRight = super.addTextButtonInTitleRight(textId);
		if (null == IMKernel.getInstance().getGroup(mId)){
			mViewTitleRight.setVisibility(View.GONE);
		}
		return mViewTitleRight;
	}
	
	@Override
	public void onEventRunEnd(Event event){
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		if(code == EventCode.IM_ChangeGroupChatName){
			if(event.isSuccess()){
				// Parameter 0 is the group id and parameter 1 the new name; renames of other
				// groups and failed renames are ignored.
				String id = (String)event.getParamAtIndex(0);
				if(mId.equals(id)){
					String name = (String)event.getParamAtIndex(1);
					getTextViewTitle().setText(name);
				}
			}
		}else if(code == EventCode.IM_DeleteGroupChat || code == EventCode.IM_QuitGroupChat){
			if(event.isSuccess()){
				finish();
			}
		} else if (code == EventCode.IM_GroupChatListChanged){
			// A group that disappears from the kernel closes the screen. Otherwise the button
			// hidden by addImageButtonInTitleRight is revealed.
			if (null == IMKernel.getInstance().getGroup(mId)){
				finish();
			}else{
				if (mViewTitleRight != null){
					mViewTitleRight.setVisibility(View.VISIBLE);
				}
			}
		} else if(code == EventCode.HTTP_Download){
			if(event.isSuccess()){
				// Decodes the downloaded file at parameter index 1 within screen-width bounds.
				final Bitmap bmp = SystemUtils.decodeSampledBitmapFromFilePath((String)event.getParamAtIndex(1), XApplication.getScreenWidth(), XApplication.getScreenWidth());
				if(bmp != null){
					showXProgressDialog();
					// The media-store insert runs on a worker thread, and the UI updates are
					// posted back to the main thread.
					new Thread(){
						@Override
						public void run() {
							MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "title", getString(R.string.app_name));
							XApplication.getMainThreadHandler().post(new Runnable() {
								
								@Override
								public void run() {
								    mToastManager.show(R.string.save_success);
								    dismissXProgressDialog();
								}
							});
						}
					}.start();
				}else{
					mToastManager.show(R.string.toast_pic_is_downloading);
				}
			}
		}
		
	}

	@Override
	protected int getFromType() {
		return 2;
	}
	@Override
	protected boolean isGroupChat(){
		return true;
	}
	@Override
	protected String getContextMenuTitle(XMessage message) {
		return message.getUserName();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		Object obj = getTag();
		// Photo messages get a save item and text messages get an @ item; other message types get
		// only the base menu.
		if(obj != null && obj instanceof XMessage){
			XMessage m = (XMessage)obj;
			menu.setHeaderTitle(getContextMenuTitle(m));
			// 图片才有保存选项
			if(m.getType() == XMessage.TYPE_PHOTO){
				menu.add(0, Constant.MENUID_SAVE_PHOTO, 0, R.string.im_chat_save_photo);
			}else if(m.getType() == XMessage.TYPE_TEXT){
				menu.add(0, Constant.MENUID_AT_USER, 0, R.string.im_chat_at_user);
			}
		}
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId() == Constant.MENUID_SAVE_PHOTO){
			final XMessage xm = (XMessage)getTag();
			// Pushes the URL and file path as parameters 0 and 1 for the HTTP_Download handler.
			if(!TextUtils.isEmpty(xm.getPhotoDownloadUrl())){
				pushEventNoProgress(EventCode.HTTP_Download, xm.getUrl(),xm.getFilePath());
			}
		}else if(item.getItemId() == Constant.MENUID_AT_USER){
			final XMessage xm = (XMessage)getTag();
			String name;
			// Own messages mention the local user, others the sender. The mention is appended to
			// the trimmed input with no separator.
			if(xm.isFromSelf()){
				name = "@" + BUtils.getLocalUser().getName();
			}else{
				name = "@" + xm.getUserName();
			}
			String original = mEditView.getEditText().getText().toString().trim();
			mEditView.getEditText().setText(original + name);
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onViewLongClicked(XMessage message, int nViewId) {
		boolean b;
		// An avatar long-press inserts the mention and consumes the event.
		if(nViewId == R.id.ivAvatar){
			String name;
			if(message.isFromSelf()){
				name = "@" + BUtils.getLocalUser().getName();
			}else{
				name = "@" + message.getUserName();
			}
			String original = mEditView.getEditText().getText().toString().trim();
			mEditView.getEditText().setText(original + name);
			b = true;
		}else{
			b = super.onViewLongClicked(message, nViewId);
		}
		return b;
	}
	
	@Override
	protected void onAddMessageViewProvider(){
		super.onAddMessageViewProvider();
		mMessageAdapter.addIMMessageViewProvider(new BFMShareMessageViewProvider(this));
	}
	
	@Override
	public XMessage sendVideo(String filePath,long timeLength){
		final XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_VIDEO);
		onNewMessageEdited(m, true);
		m.setVideoFilePath(filePath);
		m.setVideoSeconds((int)timeLength / 1000);
		// TextUtils.isEmpty also returns true for null. If the kernel has no such group, the names
		// set by onNewMessageEdited remain.
		if(m.getGroupId() != null && !TextUtils.isEmpty(m.getGroupId())){
			IMGroup group = IMKernel.getInstance().getGroup(m.getGroupId());
			if (group != null){
				m.setGroupName(group.getName());
				m.setUserName(group.getName());
			}
		}
		Bitmap bmp = SystemUtils.getVideoThumbnail(filePath);
		// The thumbnail is saved before sending so the message's thumbnail file exists at send
		// time.
		if(bmp != null){
			FileHelper.saveBitmapToFile(m.getThumbFilePath(), bmp);
		}
		saveAndSendMessage(m);
		if (mEditView != null) {
			mEditView.hideAllPullUpView(true);
		}
		return m;
	}
	
}
