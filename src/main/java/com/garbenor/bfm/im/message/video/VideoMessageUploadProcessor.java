/*
 * Uploads a video message's file and thumbnail and then sends the message. requestUpload pushes an
 * upload event carrying the message and this processor. The statically registered runner finds the
 * processor in that event and calls doUpload. doUpload runs onUpload and, on success without
 * cancellation, stores the message and pushes it for sending. mMapIdToUploadInfo, keyed by message
 * id, links these steps and feeds getUploadPercentage; it is locked when requestUpload adds to it
 * and when doUpload reads it.
 */
package com.garbenor.bfm.im.message.video;

import android.text.TextUtils;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventDelegateCanceller;
import com.garbenor.core.EventProgressDelegate;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;

public class VideoMessageUploadProcessor  extends MessageUploadProcessor{

	static{
		mEventManager.registerEventRunner(BFMEventCode.HTTP_UploadVideoMessageFile, new VideoUploadMessageRunner());
	}
	@Override
	public synchronized void requestUpload(XMessage m) {
		if(isUploading(m) == false){
			UploadInfo ui = new UploadInfo(m, mEventManager.pushEvent(BFMEventCode.HTTP_UploadVideoMessageFile, m, this));
			mMapIdToUploadInfo.put(m.getId(), ui);
		}
	}
	
	@Override
	protected void doUpload(Event event) throws Exception{
		XMessage xm = (XMessage)event.getParamAtIndex(0);
		UploadInfo ui;
		synchronized(this){	// the runner may start before requestUpload has put the message in
			ui = mMapIdToUploadInfo.get(xm.getId());
		}
		if(ui != null){
			try{
				if(onUpload(event, xm, ui)){
					if(!ui.mEvent.isCancel()){
						xm.setUploadSuccess(true);
						xm.updateDB();
						mEventManager.pushEvent(EventCode.IM_SendMessage, xm);
					}
				}
			}finally{
				// The entry is removed whether the upload succeeded, failed or threw, so
				// getUploadPercentage falls back to 0 afterwards.
				mMapIdToUploadInfo.remove(xm.getId());
			}
		}
	}
	
	@Override
	protected boolean onUpload(Event event, XMessage xm, UploadInfo ui)
			throws Exception {
		String thumbType = getUploadThumbType(xm);		
		EventDelegateCanceller canceller = new EventDelegateCanceller(event);
		// Only a message with no upload thumb type is uploaded here; any other returns false and
		// nothing is sent.
		if(TextUtils.isEmpty(thumbType)){
			Event e_file = mEventManager.runEventEx(BFMEventCode.HTTP_PostVideoFile, 
					canceller,new EventProgressDelegate(event), "video",xm.getFilePath());
			UploadInfo fileUploadInfo = new UploadInfo(xm, e_file);
			// Replacing the map entry with the file event makes getUploadPercentage report the
			// video file's progress rather than the outer event's.
			mMapIdToUploadInfo.put(xm.getId(), fileUploadInfo);
			// The two posts run one after the other and share a canceller built from the outer
			// event; both must succeed before the URLs are stored on the message.
			Event e_thumbnail = mEventManager.runEventEx(BFMEventCode.HTTP_PostVideoFile, 
					canceller,new EventProgressDelegate(event), "thumbnail",xm.getThumbFilePath());
			if(e_file.isSuccess() && e_thumbnail.isSuccess()){
				event.setSuccess(true);
				xm.setUrl((String)e_file.getReturnParamAtIndex(0));
				xm.setVideoThumbDownloadUrl((String)e_thumbnail.getReturnParamAtIndex(0));
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int getUploadPercentage(XMessage m) {
		UploadInfo ui = mMapIdToUploadInfo.get(m.getId());
		if(ui != null){
			return ui.mEvent.getProgress();
		}else{
			return 0;
		}
	}
	
	protected static class VideoUploadMessageRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			VideoMessageUploadProcessor processor = event.findParam(VideoMessageUploadProcessor.class);
			event.setProgress(0);
			processor.doUpload(event);
			
		}
	}
}
