/*
 * Uploads the file of a media message (voice, photo or video) before the message itself is sent.
 * requestUpload pushes an IM_UploadMessageFile event that carries the message and the processor,
 * and the event runner calls doUpload. doUpload runs HTTP_PostFile through onUpload, stores the
 * returned url on the message, and then either pushes IM_SendMessage or marks the message as
 * failed. mMapIdToUploadInfo holds the running uploads by message id, and isUploading and
 * getUploadPercentage read it.
 */
package com.garbenor.im.messageprocessor;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.EventManager;
import com.garbenor.core.EventProgressDelegate;
import com.garbenor.im.XMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads the file of a media message before it is sent (voice 2, photo 3, video 4): the file
 * goes up with HTTP_PostFile (upload type, path), the returned url is set on the message, and
 * the message is pushed again with IM_SendMessage.
 */
public class MessageUploadProcessor {

	protected static AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	/**
	 * Registered once in the static block. Each processor finds itself among the event's params,
	 * so one runner serves all of them.
	 */
	private static final int IM_UploadMessageFile = EventCode.generateEventCode();

	/**
	 * Types without an entry get null from getMessageUploadProcessor, and the chat screen then
	 * sends such a message without an upload.
	 */
	private static final Map<Integer, MessageUploadProcessor> sMapTypeToProcessor = new HashMap<Integer, MessageUploadProcessor>();

	static{
		sMapTypeToProcessor.put(XMessage.TYPE_VOICE, new MessageUploadProcessor());
		sMapTypeToProcessor.put(XMessage.TYPE_PHOTO, new MessageUploadProcessor());
		sMapTypeToProcessor.put(XMessage.TYPE_VIDEO, new MessageUploadProcessor());
		mEventManager.registerEventRunner(IM_UploadMessageFile, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				MessageUploadProcessor p = event.findParam(MessageUploadProcessor.class);
				// Progress starts at 0, so getUploadPercentage reads 0 until HTTP_PostFile reports
				// more.
				event.setProgress(0);
				p.doUpload(event);
			}
		});
	}

	public static synchronized MessageUploadProcessor getMessageUploadProcessor(int msgType){
		return sMapTypeToProcessor.get(msgType);
	}

	public static synchronized void registerMessageUploadProcessor(int msgType,MessageUploadProcessor processor){
		sMapTypeToProcessor.put(msgType, processor);
	}

	/**
	 * A concurrent map, because the upload writes it from the event runner while the chat screen
	 * reads it.
	 */
	protected Map<String, UploadInfo> mMapIdToUploadInfo = new ConcurrentHashMap<String, UploadInfo>();

	private String mUploadType;

	public MessageUploadProcessor setUploadType(String type){
		mUploadType = type;
		return this;
	}

	public synchronized void requestUpload(XMessage xm){
		// A message already in the map isn't uploaded twice, so a resend during a running upload
		// is ignored.
		if(!isUploading(xm)){
			UploadInfo ui = new UploadInfo(xm, mEventManager.pushEvent(IM_UploadMessageFile, xm, this));
			mMapIdToUploadInfo.put(xm.getId(), ui);
		}
	}

	public boolean isUploading(XMessage xm){
		return mMapIdToUploadInfo.containsKey(xm.getId());
	}

	protected void doUpload(Event event) throws Exception{
		XMessage xm = (XMessage)event.getParamAtIndex(0);
		UploadInfo ui = mMapIdToUploadInfo.get(xm.getId());
		// An event that reaches here without a stored entry gets one, so isUploading and
		// getUploadPercentage see it for the whole upload.
		if(ui == null){
			ui = new UploadInfo(xm, event);
			mMapIdToUploadInfo.put(xm.getId(), ui);
		}
		boolean success = false;
		try{
			success = onUpload(event, xm, ui);
		}finally{
			synchronized(this){
				// The entry is removed in finally, so an upload that fails or throws doesn't leave
				// the message marked as uploading.
				mMapIdToUploadInfo.remove(xm.getId());
			}
			// A cancelled event counts as failed even when the HTTP call succeeded.
			if(success && !event.isCancel()){
				event.setSuccess(true);
				xm.setUploadSuccess(true);
				xm.updateDB();
				mEventManager.pushEvent(EventCode.IM_SendMessage, xm);
			}else{
				// Marking the message as sent but not successful is what lets the chat screen
				// offer resend for it.
				xm.setSended();
				xm.setSendSuccess(false);
				xm.updateDB();
			}
		}
	}

	protected boolean onUpload(Event event,XMessage xm,UploadInfo ui) throws Exception{
		// The canceller ties the HTTP events to the upload event, and the progress delegate
		// forwards transfer progress to the upload event.
		EventDelegateCanceller canceller = new EventDelegateCanceller(event);
		Event e = mEventManager.runEventEx(EventCode.HTTP_PostFile, canceller,
				new EventProgressDelegate(event), mUploadType, xm.getFilePath());
		if(!e.isSuccess()){
			return false;
		}
		// Return param 0 of HTTP_PostFile is the url of the uploaded file.
		xm.setUrl((String)e.getReturnParamAtIndex(0));
		String thumbType = getUploadThumbType(xm);
		// With an empty thumb type only the main file is uploaded. A subclass that returns a type
		// also uploads the file at getThumbFilePath and stores its url.
		if(!TextUtils.isEmpty(thumbType)){
			Event et = mEventManager.runEventEx(EventCode.HTTP_PostFile, canceller,
					new EventProgressDelegate(event), thumbType, xm.getThumbFilePath());
			if(!et.isSuccess()){
				return false;
			}
			xm.setVideoThumbDownloadUrl((String)et.getReturnParamAtIndex(0));
		}
		return true;
	}

	/** The upload type of the message's thumbnail; empty when it has none to upload. */
	protected String getUploadThumbType(XMessage xm){
		return "";
	}

	public int getUploadPercentage(XMessage xm){
		UploadInfo ui = mMapIdToUploadInfo.get(xm.getId());
		// 0 both before the upload starts and after it has ended.
		return ui == null ? 0 : ui.mEvent.getProgress();
	}

	protected static class UploadInfo{
		public final XMessage	mMessage;
		public final Event		mEvent;

		public UploadInfo(XMessage xm,Event event){
			mMessage = xm;
			mEvent = event;
		}
	}
}
