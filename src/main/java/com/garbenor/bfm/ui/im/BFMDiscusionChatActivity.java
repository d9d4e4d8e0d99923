/*
 * Chat screen for a discussion group, built on BaseChatActivity. onCreate registers GET runners
 * for "/qz/list" and "/qz/member" and requests the group details, and onResume requests the member
 * list again on each resume. onEventRunEnd handles the results. The details result fills the name
 * and number fields and passes them to the red-packet plugin. The member-list result hides the
 * title-right button when the local user is not listed. Long-pressing a message or avatar can add
 * an @mention to the input, or download a photo and save it to the media store off the main
 * thread.
 */
package com.garbenor.bfm.ui.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.groupredpackets.GroupRedpacketsSendPlugin;
import com.garbenor.bfm.im.message.location.LocationSendPlugin;
import com.garbenor.bfm.ui.rank.AdvertisementClickPlugin;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BFMDiscusionChatActivity extends BaseChatActivity{
	
	/**
	 * Created in onInitEditViewSendPlugin and kept so the details handler can pass it the member
	 * count and group name; that handler calls it with no null check, so the plugin must exist
	 * before the details result arrives.
	 */
	private GroupRedpacketsSendPlugin mGroupRedpacketsSendPlugin;
	/**
	 * Captured by the addImageButtonInTitleRight override so the member-list check can hide it.
	 */
	protected View mViewTitleRight;
	/**
	 * The fields below are filled only when the details response contains an entry whose id equals
	 * mId; until then they stay null.
	 */
	private String mQzId;
	private String mQzName;
	private String mQzNum;
	private String mQzPic;
	private String mIsAdmin;
	/**
	 * Latest member list from HTTP_DiscusionMemberList, replaced on each resume.
	 */
	private List<DiscusionContacts> mMemberList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Lets onEventRunEnd receive the quit result, which closes this screen.
		addAndManageEventListener(BFMEventCode.HTTP_DiscusionQuit);
		// Maps the event code to a GET on "/qz/list" parsed into QzList items; the handler then
		// picks the entry matching mId out of the whole list.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DiscusionDetails, new SimpleGetListRunner("/qz/list",QzList.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DiscusionMemberList, new SimpleGetListRunner("/qz/member",DiscusionContacts.class));
		// Sent without parameters, so the response is the full list rather than one group.
		pushEventNoProgress(BFMEventCode.HTTP_DiscusionDetails);
		addImageButtonInTitleRight(R.drawable.top_more_black);
		
		// 广告点击相关
		registerPlugin(new AdvertisementClickPlugin());
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qz_id", mId);
		// Membership is re-checked each time the screen comes back, for example after returning
		// from GroupChatInfoActivity.
		pushEventNoProgress(BFMEventCode.HTTP_DiscusionMemberList, params);
	}
	@Override
	protected void onInitEditViewSendPlugin() {
		
		mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.picture), R.drawable.chat_more_pic, 2));
		mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.photograph), R.drawable.chat_more_camera, 3));
		mEditView.addSendPlugin(new LocationSendPlugin());
		mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.screen), R.drawable.chat_more_video, 0));
		// The reference is kept because the details result later updates this plugin.
		mEditView.addSendPlugin(mGroupRedpacketsSendPlugin = new GroupRedpacketsSendPlugin(3));
		mEditView.invalidate();
		
		if(mEditView != null){
			// Plugins registered on the activity that implement AddSendPlugin add their entries
			// after the built-in ones.
			for(ChatActivity.AddSendPlugin add : getPlugins(ChatActivity.AddSendPlugin.class)){
				add.onAddSendPlugin(mEditView, this);
			}
			mEditView.setOnEditListener(this);
		}
	}
	
	@Override
	public View addImageButtonInTitleRight(int resId){
		mViewTitleRight = super.addImageButtonInTitleRight(resId);
		return mViewTitleRight;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// QZ_Name and QZ_Num are null here if the details result has not arrived yet.
		Bundle bundle = new Bundle();
		bundle.putString("id", mId);
		bundle.putBoolean("isFromDiscusion", true);
		bundle.putString("QZ_Name", mQzName);
		bundle.putString("QZ_Num", mQzNum);
		SystemUtils.launchActivity(this, GroupChatInfoActivity.class, bundle);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_group_chat;
	}
	
	@Override
	public void onEventRunEnd(Event event){
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		// Failed events are handled only by super.
		if(event.isSuccess()){
			if(code == EventCode.HTTP_Download){
				// Parameter index 1 is the local file path pushed by onContextItemSelected; the
				// image is decoded with the screen width as both width and height bounds.
				final Bitmap bmp = SystemUtils.decodeSampledBitmapFromFilePath((String)event.getParamAtIndex(1), XApplication.getScreenWidth(), XApplication.getScreenWidth());
				if(bmp != null){
					showXProgressDialog();
					// insertImage runs on a worker thread, and the toast and dialog dismissal are
					// posted back through the main-thread handler because they touch the UI.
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
					// A null bitmap means the file could not be decoded, so the user is shown the
					// "picture is downloading" message instead.
					mToastManager.show(R.string.toast_pic_is_downloading);
				}
			}else if (code == BFMEventCode.HTTP_DiscusionQuit){
				finish();
			}else if (code == BFMEventCode.HTTP_DiscusionDetails){
				List<QzList> qzList = (List<QzList>) event.getReturnParamAtIndex(0);
				// Indexing by id lets the entry for mId be found directly; if two entries share an
				// id, the later one wins.
				Map<String, QzList>qzMap = new HashMap<String, QzList>();
				for (QzList ql : qzList){
					qzMap.put(ql.getId(), ql);
				}
				if (qzMap.containsKey(mId)){
					QzList qzl = qzMap.get(mId);
					mQzId = qzl.getId();
					mQzName = qzl.name;
					mQzPic = qzl.pic;
					mQzNum = qzl.num;
					mIsAdmin = qzl.is_admin;
					mGroupRedpacketsSendPlugin.setMemberCount(mQzNum);
					mGroupRedpacketsSendPlugin.setGroupName(mQzName);
				}
			}else if (event.getEventCode() == BFMEventCode.HTTP_DiscusionMemberList){
				mMemberList = (List<DiscusionContacts>)event.getReturnParamAtIndex(0);
				String localID = IMKernel.getInstance().getUserId();
				boolean isSelfInQz = false;
				// Stops at the first id equal to the local user id. For members [A, B] with local
				// user B, the flag is false after A and true at B. An empty list leaves it false.
				for (DiscusionContacts dc : mMemberList){
					if (localID.equals(dc.getId())){
						isSelfInQz = true;
						break;
					}
					isSelfInQz = false;
				}
				// A non-member only loses the group-info button and sees a toast; the chat itself
				// stays open.
				if (!isSelfInQz){
					mViewTitleRight.setVisibility(View.GONE);
					mToastManager.show(R.string.groupchat_not_in_qz);
				}
				
			}
				
		}
	}

	@Override
	protected int getFromType() {
		return 3;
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
		// Only an XMessage tag gets a header and extra items; otherwise only the base items are
		// added.
		Object obj = getTag();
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
		
		// Called last, so the base class's items appear after the save and @ items.
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId() == Constant.MENUID_SAVE_PHOTO){
			final XMessage xm = (XMessage)getTag();
			if(!TextUtils.isEmpty(xm.getPhotoDownloadUrl())){
				// The URL and local path become event parameters 0 and 1; the download handler
				// decodes from index 1.
				pushEventNoProgress(EventCode.HTTP_Download, xm.getUrl(),xm.getFilePath());
			}
		}else if(item.getItemId() == Constant.MENUID_AT_USER){
			final XMessage xm = (XMessage)getTag();
			String name;
			// Own messages mention the local user's name, others the sender's name. The text is
			// appended to the trimmed input, so "hi " plus "@Ann" gives "hi@Ann".
			if(xm.isFromSelf()){
				name = "@" + BUtils.getLocalUser().getName();
			}else{
				name = "@" + xm.getUserName();
			}
			String original = mEditView.getEditText().getText().toString().trim();
			mEditView.getEditText().setText(original + name);
		}
		// super runs for both custom items as well.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onViewLongClicked(XMessage message, int nViewId) {
		boolean b;
		// An avatar long-press adds the same @mention as the menu item and returns true;
		// long-presses on other views go to super.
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
    protected void onAvatarClicked(XMessage m) {
        // The base avatar click runs only when the provider returns a card, which must be a
        // UserDetail for the cast to succeed.
        UserDetail mUserDetail = (UserDetail)VCardProvider.getInstance().loadVCard(m.getUserId(), false);
        if (mUserDetail != null){
        	super.onAvatarClicked(m);
        }
    }

    @Override
	protected void onAddMessageViewProvider(){
		super.onAddMessageViewProvider();
		// Adds a renderer for share messages after the base providers.
		mMessageAdapter.addIMMessageViewProvider(new BFMShareMessageViewProvider(this));
	}
	
	@Override
	public XMessage sendVideo(String filePath,long timeLength){
		final XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_VIDEO);
		// Runs before the video fields are set, so those values are not yet on the message at that
		// point.
		onNewMessageEdited(m, true);
		m.setVideoFilePath(filePath);
		// The milliseconds are cast to int, then divided, so the seconds are truncated: 65432 ms
		// becomes 65 s.
		m.setVideoSeconds((int)timeLength / 1000);
		// The group name is available only after the details result; before that, the message
		// keeps whatever names onNewMessageEdited gave it.
		if(!TextUtils.isEmpty(mQzName)){
			m.setGroupName(mQzName);
			m.setUserName(mQzName);
		}
		Bitmap bmp = SystemUtils.getVideoThumbnail(filePath);
		// The thumbnail is written to the message's thumbnail path before saveAndSendMessage, so
		// the file exists when the message is sent.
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
