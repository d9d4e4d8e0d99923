/*
 * Customizes the single-chat screen for each peer, based on whether the peer is a friend and
 * whether its id starts with "man", "mall" or "sel_". These choose the tip, the input bar, the
 * send plugins and whether avatar clicks are handled. Sending is gated by BUtils.checkTalkTimes;
 * when it fails, an add-friend dialog is offered instead. Type 4 messages go through a
 * VideoMessageUploadProcessor, with a polling thread that redraws them during upload. A save-photo
 * context item pushes a download, and onEventRunEnd decodes the file and inserts it into the media
 * store.
 */
package com.garbenor.bfm.ui.im;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.BFMMessageRecentChatProvider;
import com.garbenor.bfm.im.message.call.CallSendPlugin;
import com.garbenor.bfm.im.message.gift.GiftSendPlugin;
import com.garbenor.bfm.im.message.location.LocationSendPlugin;
import com.garbenor.bfm.im.message.netcall.NetCallActivity;
import com.garbenor.bfm.im.message.netcall.NetCallSendPlugin;
import com.garbenor.bfm.im.message.redpackets.RedpacketsSendPlugin;
import com.garbenor.bfm.im.message.video.VideoMessageUploadProcessor;
import com.garbenor.bfm.ui.rank.AdvertisementClickPlugin;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.AddFriendDialog;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.TypeSendPlugin;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;
import com.garbenor.utils.SystemUtils;

public class BFMSingleChatActivity extends SingleChatActivity {

	/**
	 * Tip shown only to non-friend peers without a special id prefix; tapping it hides it at once.
	 */
	TextView mTextViewTips;
	/**
	 * Both handlers are created while the activity is constructed on the main thread, so anything
	 * posted to them runs on the UI thread.
	 */
	Handler mHandler = new Handler();
	private Handler mHandlerUi = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Kept first: the code below reads the inherited mId and mEditView and looks up
		// tv_chat_tips.
		super.onCreate(savedInstanceState);
		registerPlugin(new AdvertisementClickPlugin());
		mTextViewTips = (TextView)findViewById(R.id.tv_chat_tips);
		mTextViewTips.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mTextViewTips.setVisibility(View.GONE);
			}
		});
		// Example: a non-friend "u42" gets the tip; "mall7" or any friend does not.
		if(!IMKernel.getInstance().isFriend(mId)&&!mId.startsWith("man")
				&&!mId.startsWith("mall")&&!mId.startsWith("sel_")){
			mTextViewTips.setVisibility(View.VISIBLE);
			// hide the tip again after a few seconds
			new Thread(new Runnable(){

				@Override
				public void run() {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							mTextViewTips.setVisibility(View.GONE);
						}});
				}}).start();
		}
		// "man" and "sel_" peers keep the editor without voice; "mall" peers get no editor at all;
		// everyone else gets a title-right button, which opens SingleChatInfoActivity, plus voice.
		// The cast requires the edit view to be a BFMChatEditView.
		if(mId.startsWith("man")||mId.startsWith("sel_")){
			((BFMChatEditView)mEditView).hideVoiceButton();
		}else if(mId.startsWith("mall")){
			mEditView.setVisibility(View.GONE);
		}else{
			addImageButtonInTitleRight(R.drawable.top_more_black);
			((BFMChatEditView)mEditView).showVoiceButton();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String typeId = getIntent().getStringExtra("typeid");
		// The "typeid" extra is passed on as is, including null when the intent lacks it.
		BFMMessageRecentChatProvider.clearBFMTypeRecentChatUnread(typeId, mId);
	}
	
	@Override
	protected void onInitEditViewSendPlugin() {

		// Friends get the full plugin set; prefixed ids get only the picture plugin; other
		// non-friends get only gift and red packets.
		if(IMKernel.getInstance().isFriend(mId)){
			mEditView.addSendPlugin(new GiftSendPlugin());
			mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.picture),R.drawable.chat_more_pic,2));
			mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.photograph),R.drawable.chat_more_camera,3));
			mEditView.addSendPlugin(new CallSendPlugin());
			mEditView.addSendPlugin(new RedpacketsSendPlugin());
			mEditView.addSendPlugin(new NetCallSendPlugin());
			mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.screen),R.drawable.chat_more_video,0));
			mEditView.addSendPlugin(new LocationSendPlugin());
		}else if(mId.startsWith("man")||mId.startsWith("mall")
				||mId.startsWith("sel_")){
			mEditView.addSendPlugin(new TypeSendPlugin(getString(R.string.picture),R.drawable.chat_more_pic,2));
		}else{
			mEditView.addSendPlugin(new GiftSendPlugin());
			mEditView.addSendPlugin(new RedpacketsSendPlugin());
		}
		mEditView.invalidate();
		if(mEditView != null){
			// After the built-in plugins, each registered AddSendPlugin may add its own; then this
			// activity becomes the edit listener.
			for(ChatActivity.AddSendPlugin asp : getPlugins(ChatActivity.AddSendPlugin.class)){
				asp.onAddSendPlugin(mEditView,this);
			}
			mEditView.setOnEditListener(this);
		}
	}
	
	@Override
	public void onSendPlugin(SendPlugin sp) {
		if(sp != null){
			// Net calls skip the base handling and open NetCallActivity with the peer under "id";
			// a null plugin is ignored.
			if(sp instanceof NetCallSendPlugin){
				Bundle bundle = new Bundle();
	        	bundle.putString("id", mId);
	        	SystemUtils.launchActivity(this, NetCallActivity.class, bundle);
			}else{
				super.onSendPlugin(sp);
			}
		}

	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchIDAndNameActivity(this, SingleChatInfoActivity.class, mId, String.valueOf(mTextViewTitle.getText()));
	}
	
	@Override
	protected void onSendMessage(XMessage m) {
		// Offline, a type 4 message is not uploaded; it is only marked sent once and written to
		// the database. Online, a new processor is registered for type 4 on every send before the
		// upload is requested.
		if(4==m.getType()){
			if(IMKernel.isIMConnectionAvailable()){
				VideoMessageUploadProcessor up = new VideoMessageUploadProcessor();
				MessageUploadProcessor.registerMessageUploadProcessor(4, up);
				if(up != null){
					up.requestUpload(m);
					updateUi(m);
				}
			}else{
				if(!m.isSended()){
					m.setSended();
					m.updateDB();
				}
			}
			
		}else{
			super.onSendMessage(m);
		}
	}

	// redraws the message periodically while its upload is running
	private void updateUi(final XMessage m){
		// Each loop sleeps 2000 ms and then posts a redraw, so the first redraw comes about 2 s
		// after start. A last redraw is still posted after an upload that ended during the sleep,
		// which draws its final state. A message that is not uploading at start is never redrawn.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				while(m.isUploading()){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandlerUi.post(new Runnable(){
						@Override
						public void run() {
							redrawMessage(m);
						}
						
					});
				}
			}
		});
		t.start();
		
	}
	
	
	
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Pairs with the checkTalkTimes checks in onNewMessageEdited and saveAndSendMessage: each
		// completed send is recorded.
		if(EventCode.IM_SendMessage == event.getEventCode()){
			XMessage xmessage = (XMessage)event.getParamAtIndex(0);
			BUtils.saveTalkTimes(xmessage);
		}else if(EventCode.HTTP_Download == event.getEventCode()){
			if(event.isSuccess()){
				// Param 1 is the target file path pushed by onContextItemSelected. The file is
				// decoded, sampled to the screen width in both dimensions, and a null result is
				// reported as still downloading.
				final Bitmap  bmp = SystemUtils.decodeSampledBitmapFromFilePath((String)event.getParamAtIndex(1),XApplication.getScreenWidth(),XApplication.getScreenWidth());
				if(bmp != null){
					showXProgressDialog();
					// The media-store insert runs off the UI thread; the toast and the dialog
					// dismissal are posted back to the main thread.
					new Thread(){
						public void run() {
							MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "title", getString(R.string.app_name));
							XApplication.getMainThreadHandler().post(new Runnable(){
								@Override
								public void run() {
									mToastManager.show(R.string.save_success);
									dismissXProgressDialog();
								}});
						}
					}.start();
	    		}else{
	    			mToastManager.show(R.string.toast_pic_is_downloading);
	    		}
			}
		}
	}
	
	@Override
	protected void onNewMessageEdited(XMessage m, boolean bScrollToBottom) {
		// The message and its optional time separator are added only when the talk-times check
		// passes for its user; otherwise it is not shown at all.
		onInitMessage(m);
		if(BUtils.checkTalkTimes(m.getUserId())){
			if (bScrollToBottom) {
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			XMessage timeMessage = checkOrCreateTimeMessage(m);
			if (timeMessage != null) {
				mMessageAdapter.addItem(timeMessage);
			}
			mMessageAdapter.addItem(m);
		}
	}
	
	@Override
	protected void saveAndSendMessage(XMessage m) {
	
		// When the check fails, the message is neither saved nor sent; only the positive button
		// opens AddFriendDialog for this peer.
		if(BUtils.checkTalkTimes(m.getUserId())){
			super.saveAndSendMessage(m);
		}else{
			User user = (User)VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
			showYesNoDialog(R.string.add_friend, R.string.im_hi_times_zero_add_friend, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						new AddFriendDialog(BFMSingleChatActivity.this, mId).show();
						break;
					default:
						break;
					}
				}});
			
		}
	}
	
	@Override
	protected void onAvatarClicked(XMessage m) {

		String uid = m.getUserId();
		// Ignores avatar clicks only on others' messages from ids with the prefix "man", "mall" or
		// "sel_"; e.g. "mall1" from the peer is ignored, while the user's own message goes to the
		// base handler.
		if((!uid.startsWith("man") || m.isFromSelf())
				&&(!uid.startsWith("mall") || m.isFromSelf())
				&&(!uid.startsWith("sel_") || m.isFromSelf())){
			super.onAvatarClicked(m);
		}else{
			return;
		}
	}
	
	@Override
	protected void onAddMessageViewProvider() {
		super.onAddMessageViewProvider();
		// The share renderers are added after the base providers.
		mMessageAdapter.addIMMessageViewProvider(new EventShareViewProvider(this));
		mMessageAdapter.addIMMessageViewProvider(new BFMShareMessageViewProvider(this));
		mMessageAdapter.addIMMessageViewProvider(new WorkShareViewProvider(this));
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The activity's tag is read as the pressed message; only photo messages get the save
		// entry, and base items follow.
		Object o = getTag();
		if(o != null && o instanceof XMessage){
			XMessage m = (XMessage)o;
			menu.setHeaderTitle(getContextMenuTitle(m));
			if(m.getType() == XMessage.TYPE_PHOTO){
				menu.add(0, Constant.MENUID_SAVE_PHOTO, 0, R.string.im_chat_save_photo);
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId() == Constant.MENUID_SAVE_PHOTO){
			XMessage xm = (XMessage)getTag();
			// Downloads only when a photo URL exists; getUrl() is fetched into getFilePath(), and
			// the result arrives in onEventRunEnd. The base handler still runs for every item.
			if(!TextUtils.isEmpty(xm.getPhotoDownloadUrl())){
				pushEventNoProgress(EventCode.HTTP_Download,xm.getUrl(), xm.getFilePath());
			}
		}
		return super.onContextItemSelected(item);
	}
}
