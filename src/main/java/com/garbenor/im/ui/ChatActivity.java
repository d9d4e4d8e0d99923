/*
 * Runs the chat screen of one conversation and the whole path of its messages. onCreate reads the
 * conversation from the intent and lets every message plugin config register a chat plugin. Only
 * then does it build the adapter, view providers and send plugins from those plugins, so the
 * registration has to come first. An outgoing message passes through onNewMessageEdited, which
 * fills and shows it, then through saveAndSendMessage, which stores it, updates the recent chat,
 * and either sends it or starts an upload. Messages from the end events of IM_ReceiveMessage and
 * IM_SendMessage are appended when isMessageOfThisChat accepts them, and mIsReaded, true only
 * between onResume and onPause, decides whether they count as read.
 */
package com.garbenor.im.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.garbenor.bfm.R;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.message.video.IMChooseVideoProvider;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one conversation (extras "id" and "name"). Its layout holds an XChatListView
 * (id imui_lvChat) and may hold an XChatEditView (id imui_chatEditView). On create every message
 * plugin's chat plugin is registered; the list shows the stored messages page by page (pulling
 * the list down loads the earlier page), messages received for this conversation are appended,
 * and what is typed, recorded, chosen or made by a send plugin is stored and sent.
 */
public abstract class ChatActivity extends XBaseActivity implements IMMessageViewProvider.OnViewClickListener,
		XChatEditView.OnEditListener{

	/** A chat plugin adding the view providers of its message type. */
	public interface AddMessageViewProviderPlugin{
		public void onAddMessageViewProvider(IMMessageAdapter adapter);
	}

	public interface AddSendPlugin{
		public void onAddSendPlugin(XChatEditView editView,ChatActivity activity);
	}

	/** Called when the screen is set up (e.g. to register a MessageOpener). */
	public interface ChatActivityInitFinishPlugin{
		public void onChatActivityInitFinish(ChatActivity activity);
	}

	/** Opens a message of a type when its bubble is clicked. */
	public interface MessageOpener{
		public void onOpenMessage(XMessage message,ChatActivity activity);
	}

	/** Changes the text of text messages before it is shown. */
	public interface MessageTextPlugin{
		public CharSequence onHandleMessageText(CharSequence text);
	}

	/**
	 * The number of messages read per page. A page shorter than this means no earlier page is
	 * left, and the pull-down header is then removed.
	 */
	protected static final int PAGE_SIZE = 15;

	/**
	 * Request code of the multiple picture choice.
	 */
	private static final int RequestCode_ChoosePhotos = 15010;

	private static final int MENU_COPY		= 1;
	private static final int MENU_DELETE	= 2;
	private static final int MENU_RESEND	= 3;

	protected String				mId;
	protected String				mName;
	protected XChatListView			mListView;
	protected IMMessageAdapter		mMessageAdapter;
	protected XChatEditView			mEditView;
	/**
	 * When false, no time rows are inserted, neither while paging nor before new messages.
	 */
	protected boolean				mIsShowTime = true;
	/**
	 * True while the screen is in front. Received messages are marked read with this value, and
	 * unread counts are cleared only while it is true.
	 */
	protected boolean				mIsReaded;

	private final SparseArray<MessageOpener> mMapTypeToOpener = new SparseArray<MessageOpener>();
	/**
	 * Filled during onCreate by plugin configs through registerChooseProvider. Each chooser is
	 * offered every activity result.
	 */
	private final List<IMChooseVideoProvider> mChooseProviders = new ArrayList<IMChooseVideoProvider>();
	/**
	 * The send plugin whose screen is open, remembered so its result can be routed back to it. It
	 * is cleared when that result arrives.
	 */
	private SendPlugin mLaunchedSendPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The id is the peer's user id in a single chat and the group's id otherwise, which is how
		// onInitMessage and isMessageOfThisChat use it.
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		if(mTextViewTitle != null && !TextUtils.isEmpty(mName)){
			mTextViewTitle.setText(mName);
		}
		// Plugins are registered before the adapter and edit view are built, because
		// onAddMessageViewProvider, onInitEditViewSendPlugin and the init-finish loop read them
		// back with getPlugins.
		for(MessagePlugin.PluginConfig c : MessagePlugin.getPluginConfigs()){
			Object plugin = c.createChatActivityPlugin(this);
			if(plugin != null){
				registerPlugin(plugin);
			}
		}
		mListView = (XChatListView)findViewById(R.id.imui_lvChat);
		mEditView = (XChatEditView)findViewById(R.id.imui_chatEditView);
		mMessageAdapter = new IMMessageAdapter(this);
		mMessageAdapter.setOnViewClickListener(this);
		onAddMessageViewProvider();
		mListView.setAdapter(mMessageAdapter);
		// The list is registered for a context menu so that openContextMenu, called on a long
		// click, shows the items from onCreateContextMenu.
		registerForContextMenu(mListView);
		mListView.setOnPullDownListener(new XChatListView.OnPullDownListener() {
			@Override
			public void onPullDown(XChatListView listView) {
				loadOnePage();
			}
		});
		if(mEditView != null){
			onInitEditViewSendPlugin();
		}
		onInit();
		addAndManageEventListener(EventCode.IM_ReceiveMessage);
		addAndManageEventListener(EventCode.IM_SendMessage);
		addAndManageEventListener(EventCode.HandleRecentChat);
		// Always-scroll mode for the first page keeps the newest message in view. loadOnePage
		// switches to normal mode for earlier pages.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		loadOnePage();
		for(ChatActivityInitFinishPlugin p : getPlugins(ChatActivityInitFinishPlugin.class)){
			p.onChatActivityInitFinish(this);
		}
	}

	/** Whether the conversation is a group or discussion (the id is the group's). */
	protected abstract boolean isGroupChat();

	/** XMessage.FROMTYPE_* of the messages of this screen. */
	protected abstract int getFromType();

	/** Called when the list, adapter and edit view are made, before the first page is loaded. */
	protected void onInit(){
	}

	protected void onAddMessageViewProvider(){
		// View providers from the global factory are added first, then those that plugins add.
		IMMessageViewProviderFactory f = IMMessageViewProvider.getIMMessageViewProviderFactory();
		if(f != null){
			for(IMMessageViewProvider p : f.createIMMessageViewProviders(this)){
				mMessageAdapter.addIMMessageViewProvider(p);
			}
		}
		for(AddMessageViewProviderPlugin p : getPlugins(AddMessageViewProviderPlugin.class)){
			p.onAddMessageViewProvider(mMessageAdapter);
		}
	}

	protected void onInitEditViewSendPlugin(){
		// Global send plugins are added before the plugin-specific ones, so they come first in the
		// edit view.
		for(SendPlugin sp : IMGlobalSetting.publicSendPlugins){
			mEditView.addSendPlugin(sp);
		}
		for(AddSendPlugin p : getPlugins(AddSendPlugin.class)){
			p.onAddSendPlugin(mEditView, this);
		}
		mEditView.setOnEditListener(this);
	}

	public void registerMessageOpener(int messageType,MessageOpener opener){
		mMapTypeToOpener.put(messageType, opener);
	}

	/** Adds a video chooser; the video plugin's send-plugin handler starts it. */
	public void registerChooseProvider(IMChooseVideoProvider provider){
		provider.setActivity(this);
		mChooseProviders.add(provider);
	}

	public List<IMChooseVideoProvider> getChooseProviders(){
		return mChooseProviders;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsReaded = true;
		// Opening the screen clears this conversation's unread count, and the chatting id tells
		// the status bar which conversation is in front.
		RecentChatManager.getInstance().clearUnreadMessageCount(mId);
		StatusBarManager.setChattingId(mId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsReaded = false;
		StatusBarManager.setChattingId(null);
	}

	/************************************ paged loading ************************************/

	/** Loads the page before the messages shown and puts it on top of the list. */
	protected void loadOnePage(){
		// Time rows are left out of the count, because the count is the offset into the stored
		// messages. With 15 messages and 3 time rows shown, the next page starts 15 messages back.
		int shown = 0;
		for(XMessage m : mMessageAdapter.getAllItem()){
			if(!TimeViewProvider.isTimeMessage(m)){
				++shown;
			}
		}
		List<XMessage> messages = onLoadOnePageMessage(shown);
		List<XMessage> items = new ArrayList<XMessage>();
		long lastTime = 0;
		for(XMessage m : messages){
			// A time row goes before any message that comes more than TIME_GAP after the previous
			// one. Since lastTime starts at 0, the first message of a page always gets one.
			if(mIsShowTime && m.getSendTime() - lastTime > TimeViewProvider.TIME_GAP){
				items.add(createTimeMessage(m.getSendTime()));
			}
			lastTime = m.getSendTime();
			items.add(m);
			if(!m.isReaded()){
				m.setReaded(true);
				m.updateDB();
			}
		}
		// The list's top time row becomes redundant when the first message under it is within
		// TIME_GAP of the last loaded message, so it is removed before the page goes on top.
		if(mIsShowTime && mMessageAdapter.getCount() > 0
				&& TimeViewProvider.isTimeMessage((XMessage)mMessageAdapter.getItem(0))){
			// Index 1 is the first message under the time row. When the list holds only the time
			// row, its own time is compared.
			XMessage first = (XMessage)mMessageAdapter.getItem(1 < mMessageAdapter.getCount() ? 1 : 0);
			if(first.getSendTime() - lastTime <= TimeViewProvider.TIME_GAP){
				mMessageAdapter.removeItem((XMessage)mMessageAdapter.getItem(0));
			}
		}
		boolean earlier = shown > 0;
		if(earlier){
			// an earlier page: the rows shown stay in place
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
		// Items are inserted at index 0 starting from the end, so the page keeps its oldest-first
		// order above the rows already shown.
		for(int i = items.size() - 1; i >= 0; --i){
			mMessageAdapter.addItem(0, items.get(i));
		}
		if(earlier){
			// Selects the row that was on top before loading: with 16 items added and one header
			// view, that is position 17.
			mListView.setSelection(items.size() + mListView.getHeaderViewsCount());
		}
		onOnePageLoaded(messages.size());
	}

	/** The stored messages of the page that ends position messages before the newest, oldest first. */
	protected List<XMessage> onLoadOnePageMessage(int position){
		return MessageBaseRunner.readMessages(mId, position, PAGE_SIZE);
	}

	protected void onOnePageLoaded(int count){
		mListView.endPullDown();
		// A short page, including an empty one, means the start of the conversation has been
		// reached.
		if(count < PAGE_SIZE){
			mListView.removeHeaderView();
		}
	}

	private XMessage createTimeMessage(long time){
		XMessage t = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), TimeViewProvider.TYPE_TIME);
		t.setSendTime(time);
		return t;
	}

	/** A time message to put before m when enough time passed since the last message shown, else null. */
	protected XMessage checkOrCreateTimeMessage(XMessage m){
		if(!mIsShowTime){
			return null;
		}
		int count = mMessageAdapter.getCount();
		// The last row is compared whether it is a message or a time row. A time row carries the
		// time of the message it precedes, so the gap still counts from that message.
		if(count > 0 && m.getSendTime() - ((XMessage)mMessageAdapter.getItem(count - 1)).getSendTime() <= TimeViewProvider.TIME_GAP){
			return null;
		}
		return createTimeMessage(m.getSendTime());
	}

	/** Redraws the rows (of the message, or all with null). */
	public void redrawMessage(XMessage m){
		mMessageAdapter.notifyDataSetChanged();
	}

	/************************************ send ************************************/

	/** Fills an outgoing message of this conversation. */
	protected void onInitMessage(XMessage m){
		// Outgoing messages are marked read so they never raise an unread count.
		m.setFromType(getFromType());
		m.setFromSelf(true);
		m.setReaded(true);
		m.setSendTime(XApplication.getFixSystemTime());
		// In a group, the id and name are the group's and the user is the local one. In a single
		// chat, they are the peer's.
		if(isGroupChat()){
			m.setGroupId(mId);
			m.setGroupName(mName);
			m.setUserId(IMKernel.getLocalUser());
		}else{
			m.setUserId(mId);
			m.setUserName(mName);
		}
	}

	/** Adds a new outgoing message to the list (after a time message when one is due). */
	protected void onNewMessageEdited(XMessage m,boolean scrollToBottom){
		onInitMessage(m);
		if(scrollToBottom){
			// Sending always brings the list back to the bottom, even after paging has switched it
			// to normal mode.
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		XMessage t = checkOrCreateTimeMessage(m);
		if(t != null){
			mMessageAdapter.addItem(t);
		}
		mMessageAdapter.addItem(m);
	}

	/** Stores the message, updates the recent chat and sends it. */
	protected void saveAndSendMessage(XMessage m){
		// Without a connection, the message is stored already marked as sent and failed, so it
		// shows as failed and can be resent.
		if(!IMKernel.isIMConnectionAvailable()){
			m.setSended();
			m.setSendSuccess(false);
		}
		// runEvent stores the message before the recent chat is updated and the send begins.
		mEventManager.runEvent(EventCode.DB_SaveMessage, m);
		mEventManager.pushEvent(EventCode.HandleRecentChat, m);
		onSendMessage(m);
	}

	/** Sends a stored message: a media message is uploaded first. */
	protected void onSendMessage(XMessage m){
		// Offline messages are only marked as sent, and updateDB keeps the stored copy in step.
		if(!IMKernel.isIMConnectionAvailable()){
			if(!m.isSended()){
				m.setSended();
				m.updateDB();
			}
			return;
		}
		MessageUploadProcessor p = MessageUploadProcessor.getMessageUploadProcessor(m.getType());
		// Media messages that were already uploaded, such as on a resend after a failed send, skip
		// the upload and are sent at once.
		if(p != null && !m.isUploadSuccess()){
			p.requestUpload(m);
			watchUpload(m);
		}else{
			mEventManager.pushEvent(EventCode.IM_SendMessage, m);
		}
	}

	private void watchUpload(final XMessage m){
		// Redraws every 500 ms while the message reports that it is uploading, so the row shows
		// upload progress. It stops at the first check that finds the upload over.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				redrawMessage(m);
				if(m.isUploading()){
					postDelayed(this, 500);
				}
			}
		}, 500);
	}

	/** Sends a failed message again. */
	protected void resendMessage(XMessage m){
		// The send time is refreshed so that the resent message carries the time of the new
		// attempt.
		m.setSendSuccess(false);
		m.setSendTime(XApplication.getFixSystemTime());
		m.updateDB();
		redrawMessage(m);
		onSendMessage(m);
	}

	@Override
	public void onSendText(CharSequence text) {
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		m.setContent(text.toString());
		onNewMessageEdited(m, true);
		saveAndSendMessage(m);
	}

	@Override
	public void onSendVoice(String filePath, int seconds) {
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_VOICE);
		onNewMessageEdited(m, true);
		// The path is set after onNewMessageEdited but before the message is stored and sent.
		m.setVideoFilePath(filePath);
		m.setVideoSeconds(seconds);
		saveAndSendMessage(m);
	}

	public XMessage sendPhoto(String filePath){
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_PHOTO);
		onNewMessageEdited(m, true);
		m.setVideoFilePath(filePath);
		saveAndSendMessage(m);
		return m;
	}

	public XMessage sendVideo(String filePath,long timeLength){
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), XMessage.TYPE_VIDEO);
		onNewMessageEdited(m, true);
		m.setVideoFilePath(filePath);
		// The length arrives in ms and is cut to whole seconds: 65400 ms gives 65.
		m.setVideoSeconds((int)(timeLength / 1000));
		// The thumbnail is saved before sending, so the local file already exists when the message
		// is stored and sent. When no thumbnail can be made, none is saved.
		Bitmap bmp = SystemUtils.getVideoThumbnail(filePath);
		if(bmp != null){
			FileHelper.saveBitmapToFile(m.getThumbFilePath(), bmp);
		}
		saveAndSendMessage(m);
		if(mEditView != null){
			mEditView.hideAllPullUpView(true);
		}
		return m;
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		sendPhoto(filePath);
	}

	/** Sends every picture of a multiple choice (the clip data, else the data uri). */
	private void onPhotosChoosed(Intent data){
		List<Uri> uris = new ArrayList<Uri>();
		// A multiple choice returns clip data, while a single pick may return only the data uri.
		ClipData clip = data.getClipData();
		if(clip != null){
			for(int i = 0; i < clip.getItemCount(); ++i){
				uris.add(clip.getItemAt(i).getUri());
			}
		}else if(data.getData() != null){
			uris.add(data.getData());
		}
		for(Uri uri : uris){
			// Uris that resolve to no path are skipped. Each of the others is sent as its own
			// message, in order.
			String path = getPicturePath(uri);
			if(path != null){
				sendPhoto(path);
			}
		}
	}

	private String getPicturePath(Uri uri){
		if(uri == null){
			return null;
		}
		// A file uri names the path itself. Other uris are looked up in the media provider's DATA
		// column.
		if("file".equals(uri.getScheme())){
			return uri.getPath();
		}
		Cursor c = null;
		try{
			c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if(c != null && c.moveToFirst()){
				return c.getString(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
		}
		return null;
	}

	@Override
	public void onSendPlugin(SendPlugin sp) {
		if(sp instanceof TypeSendPlugin){
			int type = ((TypeSendPlugin)sp).getType();
			// Album and camera are handled here. Other typed plugins go to the first plugin config
			// that holds a handler of the same name.
			if(type == TypeSendPlugin.TYPE_ALBUM){
				if(IMGlobalSetting.sendPhotoUseMultiChoose){
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					startActivityForResult(intent, RequestCode_ChoosePhotos);
				}else{
					launchPictureChoose(false);
				}
			}else if(type == TypeSendPlugin.TYPE_CAMERA){
				launchCameraPhoto(false);
			}else{
				for(MessagePlugin.PluginConfig c : MessagePlugin.getPluginConfigs()){
					SendPluginHandler h = c.getSendPluginHandlers().get(sp.getName());
					if(h != null){
						h.onHandleSendPlugin(this, sp);
						break;
					}
				}
			}
			return;
		}
		// A plugin that can build its message directly has it sent at once. Otherwise its screen
		// is launched, and the result is handled in onActivityResult.
		XMessage m = sp.onCreateXMessage();
		if(m != null){
			onNewMessageEdited(m, true);
			saveAndSendMessage(m);
			return;
		}
		mLaunchedSendPlugin = sp;
		Bundle option = new Bundle();
		option.putString("id", mId);
		sp.startActivityForResult(this, sp.getLaunchActivityRequestCode(), option);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestCode_ChoosePhotos && resultCode == RESULT_OK && data != null){
			onPhotosChoosed(data);
		}
		// Every result is offered to each video chooser, and each chooser ignores request codes
		// that aren't its own.
		for(IMChooseVideoProvider p : mChooseProviders){
			p.onActivityResult(requestCode, resultCode, data);
		}
		SendPlugin sp = mLaunchedSendPlugin;
		if(sp != null && requestCode == sp.getLaunchActivityRequestCode()){
			// Cleared before handling, so a later result with the same code isn't taken as this
			// plugin's.
			mLaunchedSendPlugin = null;
			XMessage m = sp.onActivityResult(resultCode, requestCode, data);
			if(m != null){
				onNewMessageEdited(m, true);
				saveAndSendMessage(m);
			}
		}
	}

	/************************************ events ************************************/

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.IM_ReceiveMessage){
			XMessage m = (XMessage)event.getParamAtIndex(0);
			// Messages of this conversation that the local user sent are left out here.
			if(m != null && isMessageOfThisChat(m) && !m.isFromSelf()){
				onReceiveMessage(m);
			}
		}else if(code == EventCode.IM_SendMessage){
			XMessage m = (XMessage)event.getParamAtIndex(0);
			if(m != null && isMessageOfThisChat(m)){
				// one sent for this chat from elsewhere (a call record) is added
				if(!mMessageAdapter.getAllItem().contains(m)){
					onReceiveMessage(m);
				}
				// Redrawn so the row shows the new send state.
				redrawMessage(m);
			}
		}else if(code == EventCode.HandleRecentChat){
			XMessage m = (XMessage)event.getParamAtIndex(0);
			// A new message of this conversation may have raised the unread count. While the
			// screen is in front, the count is cleared again.
			if(mIsReaded && m != null && isMessageOfThisChat(m)){
				RecentChatManager.getInstance().clearUnreadMessageCount(mId);
			}
		}
	}

	protected boolean isMessageOfThisChat(XMessage m){
		// Also compares whether both are group chats, so a single chat and a group that share an
		// id don't share messages.
		return mId != null && mId.equals(m.getOtherSideId()) && m.isFromGroup() == isGroupChat();
	}

	/** Appends a message received for this conversation. */
	protected void onReceiveMessage(XMessage m){
		XMessage t = checkOrCreateTimeMessage(m);
		if(t != null){
			mMessageAdapter.addItem(t);
		}
		mMessageAdapter.addItem(m);
		// A received message counts as read only while the screen is in front.
		if(!m.isReaded()){
			m.setReaded(mIsReaded);
		}
	}

	/************************************ clicks ************************************/

	@Override
	public void onViewClicked(final XMessage m, int viewId) {
		if(viewId == R.id.ivAvatar){
			onAvatarClicked(m);
		}else if(viewId == R.id.imui_ivFail){
			// Depending on IMGlobalSetting, a tap on the failure icon either asks first or resends
			// at once.
			if(IMGlobalSetting.msgReSendDialog){
				showYesNoDialog(R.string.imui_resend, R.string.imui_resend_ask, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							resendMessage(m);
						}
					}
				});
			}else{
				resendMessage(m);
			}
		}else{
			// Any other view opens the message through the opener registered for its type. A type
			// without an opener does nothing.
			MessageOpener opener = mMapTypeToOpener.get(m.getType());
			if(opener != null){
				opener.onOpenMessage(m, this);
			}
		}
	}

	@Override
	public boolean onViewLongClicked(XMessage m, int viewId) {
		// The tag carries the message into onCreateContextMenu and onContextItemSelected.
		setTag(m);
		openContextMenu(mListView);
		return true;
	}

	/** Opens the profile of the sender (activity type 6). */
	protected void onAvatarClicked(XMessage m){
		String id = m.isFromSelf() ? IMKernel.getLocalUser() : m.getUserId();
		// Activity type 6 with the sender's id. For the user's own messages, that is the local
		// user's id and no name is passed.
		ActivityType.launchChatActivity(this, 6, id, m.isFromSelf() ? null : m.getUserName());
	}

	protected String getContextMenuTitle(XMessage m){
		return m.isFromSelf() ? null : m.getUserName();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Object o = getTag();
		if(o instanceof XMessage){
			XMessage m = (XMessage)o;
			// Copy is offered only for text messages, and resend only for the user's own messages
			// that were sent and failed.
			if(m.getType() == XMessage.TYPE_TEXT){
				menu.add(0, MENU_COPY, 0, R.string.imui_copy);
			}
			menu.add(0, MENU_DELETE, 0, R.string.imui_delete);
			if(m.isFromSelf() && m.isSended() && !m.isSendSuccess()){
				menu.add(0, MENU_RESEND, 0, R.string.imui_resend);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Object o = getTag();
		// Menus that aren't about a message fall through to the base class.
		if(!(o instanceof XMessage)){
			return super.onContextItemSelected(item);
		}
		XMessage m = (XMessage)o;
		switch(item.getItemId()){
		case MENU_COPY:
			ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(null, m.getContent()));
			return true;
		case MENU_DELETE:
			// The message is deleted from storage before it leaves the list.
			mEventManager.runEvent(EventCode.DB_DeleteMessage, mId, m.getId());
			mMessageAdapter.removeItem(m);
			return true;
		case MENU_RESEND:
			resendMessage(m);
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
