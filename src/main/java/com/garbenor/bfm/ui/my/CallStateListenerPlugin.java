/*
 * Drives a call-back phone flow inside a host activity. When the configured event succeeds with
 * minutes left, the plugin requests a call, plays a waiting tone, shows a waiting dialog and arms
 * a 20-second timeout. A PhoneStateListener then follows the call: ringing cancels the timeout,
 * off-hook starts a one-second counter on a worker thread, and idle stops the counter and offers a
 * dialog with the charge and a share action. If the timeout fires first, a no-response dialog lets
 * the user send feedback. mCanConnect, the timeout message and the media player are shared by
 * these paths, and onDestroy tears them all down.
 */
package com.garbenor.bfm.ui.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.media.UMImage;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.dialog.LevelUpDialog;
import com.garbenor.bfm.view.dialog.WaitingCallDialog;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallStateListenerPlugin extends ActivityPlugin<XBaseActivity> implements XBaseActivity.ActivityEventHandler{

	/**
	 * Event whose result carries the remaining minutes. setActivity registers it, so setEventCode
	 * has to be called before the plugin is attached; otherwise the default 0 is registered.
	 */
	protected int mEventCode;
	private TelephonyManager mTelephonyManager;
	private CallStateListener mCallStateListener;
	/**
	 * Number reported by a successful HTTP_MakeCall. It is compared with the ringing number to
	 * decide whether the end-of-call dialog belongs to this flow, and it is included in
	 * no-response feedback.
	 */
	private String mCurrentPhone = "";
	
	private MediaPlayer mMediaPlayer;
	private WaitingCallDialog mWaitingCallDialog;
	
	private final int MSG_WHAT_RESET_CALL = 1;
	/**
	 * Blocks a second call request while one is pending. It is cleared when a request goes out and
	 * set again on timeout, on request failure or when the phone rings.
	 */
	private boolean mCanConnect = true;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Reaching this means ringing and failure both failed to remove the message within 20
			// seconds, so the waiting state is undone and the user is asked whether to report it.
			if(msg.what==MSG_WHAT_RESET_CALL){
				dismissWaitingDialog();
				stopPlay();
				mCanConnect = true;
				removeMessages(MSG_WHAT_RESET_CALL);
				showNoResponseDialog();
			}
		}
	};
	
	
	public CallStateListenerPlugin setEventCode(int eventCode) {
		this.mEventCode = eventCode;
		return this;
	}
	
	
	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		mCallStateListener = new CallStateListener(mActivity);
		mTelephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		activity.registerActivityEventHandlerEx(mEventCode, this);
		activity.registerActivityEventHandler(BFMEventCode.HTTP_MakeCall, this);
		activity.registerActivityEventHandler(BFMEventCode.HTTP_FeedBack, this);
	}

	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		if(event.getEventCode()==mEventCode){
			if(event.isSuccess()){
				// The listener is registered on every success of the configured event, even when
				// no call is requested, so call states are tracked from then on.
				registerPhoneStateListener();
				String phone = (String) event.getParamAtIndex(0);
				String minute = (String) event.getReturnParamAtIndex(0);
				// minute must be numeric text. A value such as "5" starts the call, while an empty
				// value or "0" falls through to the out-of-time prompts, which differ for VIP and
				// non-VIP users.
				if(!TextUtils.isEmpty(minute)&&Integer.valueOf(minute)>0){
					if(mCanConnect){
						mActivity.pushEvent(BFMEventCode.HTTP_MakeCall,phone);
						playRingSound(R.raw.call_wait);
						mWaitingCallDialog = new WaitingCallDialog(mActivity);
						mWaitingCallDialog.show();
						mCanConnect = false;
						// The timeout armed here is removed by the ringing branch or by a failed
						// HTTP_MakeCall.
						sendResetCallMessage();
					}
				}else{
					if (BUtils.isVip()) {
						LevelUpDialog levelUpDialog = new LevelUpDialog(mActivity) ;
						levelUpDialog.setString(mActivity.getString(R.string.call_notify_time_for_vip)).show() ;
					} else {
						mActivity.showYesNoDialog(R.string.gold_btn_vip, R.string.call_notify_time, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									SystemUtils.launchActivity(mActivity, VIPCenterActivity.class);
								}
							}
						}) ;
					}
				}
			}
		}else if(event.getEventCode()==BFMEventCode.HTTP_MakeCall){
			if(event.isSuccess()){
				// Both the current number and the call record take the event's String parameter,
				// which is the phone passed when HTTP_MakeCall was pushed.
				mCurrentPhone = event.findParam(String.class);
				BUtils.insertCallRecord(event.findParam(String.class));
			}else{
				// A failed request plays the failure tone and clears the pending state at once
				// instead of waiting for the timeout.
				playRingSound(R.raw.call_fail);
				mHandler.removeMessages(MSG_WHAT_RESET_CALL);
				dismissWaitingDialog();
				mCanConnect = true;
			}
		}else if(event.getEventCode()==BFMEventCode.HTTP_FeedBack){
			if(event.isSuccess()){
				ToastManager.getInstance(mActivity).show(R.string.call_no_response_feedback);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlay();
		mHandler.removeMessages(MSG_WHAT_RESET_CALL);
		unregisterPhoneStateListener();
		// The finish flag ends the counting loop, and shutdownNow interrupts its sleep, so the
		// worker exits without finishing the current second.
		mCallStateListener.mIsFinish = true;
		if (mCallStateListener.mService != null) {
			mCallStateListener.mService.shutdownNow();
		}
	}

	/**
	 * Reuses the three-button dialog layout with the OK button hidden. The "other" button sends
	 * feedback, and both buttons close the dialog.
	 */
	private void showNoResponseDialog(){
		final Dialog d = new Dialog(mActivity,R.style.dialog);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnOther:
					String st = SharedPreferenceDefine.getStringValue("httpuser", null);
		        	// The feedback body has three lines: the stored httpuser value, the last
		        	// requested number and the current time. mCurrentPhone is still empty if no
		        	// call request has succeeded yet.
		        	String content = st + "\n" + mCurrentPhone + "\n" + BUtils.getCurrentTime();
		        	mActivity.pushEvent(BFMEventCode.HTTP_FeedBack,content,"2");
					break;
				case R.id.btnCancel:
					d.dismiss();
					break;
				default:
					break;
				}
				d.cancel();
				
			}
		};
		d.setContentView(R.layout.xdialog_three_button);
		TextView title = (TextView) d.findViewById(R.id.tvTitle);
		title.setText(R.string.call_no_response_title);
		TextView msg = (TextView) d.findViewById(R.id.tvMessage);
		StringBuffer sb = new StringBuffer();
		sb.append(mActivity.getString(R.string.call_no_response_msg1));
		sb.append("\n");
		sb.append(mActivity.getString(R.string.call_no_response_msg2));
		msg.setText(sb.toString());
		TextView btnOk = (TextView) d.findViewById(R.id.btnOK);
		btnOk.setVisibility(View.GONE);
		TextView btn = (TextView) d.findViewById(R.id.btnCancel);
		btn.setText(R.string.cancel);
		btn.setOnClickListener(listener);
		btn = (TextView) d.findViewById(R.id.btnOther);
		btn.setText(R.string.call_no_response_btn_right);
		btn.setOnClickListener(listener);
		d.show();
	}
	
	private void sendResetCallMessage(){
		Message msg = new Message();
		msg.what = MSG_WHAT_RESET_CALL;
		mHandler.sendMessageDelayed(msg, 20*1000);//20s
	}
	
	public void registerPhoneStateListener(){
		mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * LISTEN_NONE detaches the listener; onDestroy calls this.
	 */
	public void unregisterPhoneStateListener(){
		mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	private void dismissWaitingDialog() {
		if (mWaitingCallDialog != null && mWaitingCallDialog.isShowing()) {
			mWaitingCallDialog.dismiss();
		}
	}

	private void playRingSound(int res){
		// The player is created once and reused for each tone, and reset() clears the previous
		// source before a new one is set. An IOException drops the player so the next call builds
		// a new one.
		if (mMediaPlayer == null) {
			// Play on the music stream.
			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(mBeepListener);
		}
		AssetFileDescriptor file = mActivity.getResources().openRawResourceFd(res);
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			// Plays at one tenth of the stream volume on both channels.
			mMediaPlayer.setVolume(.1f, .1f);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			mMediaPlayer = null;
		}
	}

	/**
	 * Once the player is released and nulled, the next playRingSound builds a fresh one.
	 */
	private void stopPlay(){
		if(mMediaPlayer!=null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// When the beep has finished playing, rewind to queue up another
			// one.
			mediaPlayer.seekTo(0);
		}
	};
	
	/**
	 * Receives call-state callbacks and measures how long the call stays off-hook. It uses a
	 * single-thread executor that is recreated whenever an earlier one was shut down.
	 */
	private class CallStateListener extends PhoneStateListener {

		private boolean mIsCalling;
		private String mIncomingNumber = "";
		private Context mContext;
		
		/**
		 * Written by the worker thread and read on the callback thread, hence volatile.
		 */
		private volatile int mCallTimeSeconds;
		private ExecutorService mService;
		private volatile boolean mIsFinish;//电话挂机了
		
		public CallStateListener(Context context) {
			mContext = context;
			mService = Executors.newSingleThreadExecutor();
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 响铃
				mIsFinish = false;
				// A previous hang-up or onDestroy shuts the executor down, so a new one is needed
				// before the next off-hook.
				if(mService==null||mService.isShutdown()){
					mService = Executors.newSingleThreadExecutor();
				}
				dismissWaitingDialog();
				stopPlay();
				
				// Ringing means the requested call arrived. The waiting state and timeout are
				// cleared, and the caller's number is kept for the end-of-call check.
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_RefreshCallRecord);
				mHandler.removeMessages(MSG_WHAT_RESET_CALL);
				mCanConnect = true;
				mIncomingNumber = incomingNumber;
				
				break;
				
			case TelephonyManager.CALL_STATE_IDLE:// 挂机
				// Only an idle state that follows off-hook is treated as a hang-up.
				if(mIsCalling){
					mIsCalling = false;
					mIsFinish = true;
					if(mService!=null){
						mService.shutdown();
					}
					if (mActivity != null && mCurrentPhone.equals(mIncomingNumber)) {
						// The charge text is built from the counted seconds before the count is
						// reset below.
						mActivity.showYesNoDialog(R.string.share, R.string.cancel, 
							mContext.getString(R.string.call_dialog_end_msg,calculateMoney(mCallTimeSeconds)),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										new ShareActionSheet(mActivity, createShareInfo()).show();
									} 
								}
						});
					}
					mCallTimeSeconds = 0;
				}
				
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
				// Each off-hook submits one counting task, which adds one for every second slept
				// until mIsFinish is set. mIsFinish is cleared only in the ringing branch.
				mIsCalling = true;
				if(mService==null||mService.isShutdown()){
					mService = Executors.newSingleThreadExecutor();
				}
				mService.execute(new Runnable() {
					
					@Override
					public void run() {
						while (true) {
							if (mIsFinish) {
								break;
							}
							try {
								Thread.sleep(1000);
								mCallTimeSeconds++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				break;

			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	/**
	 * Charges 0.3 for each whole minute plus one. For example, 0 s gives 1 × 0.3 = "0.3"; 125 s
	 * gives 125/60 = 2, plus one is 3, so "0.9"; exactly 60 s gives 2, so "0.6".
	 */
	private String calculateMoney(int callTimeSeconds){
		int min = callTimeSeconds/60;
		min++;
		float money = (float) (min*0.3);
		return String.valueOf(money);
	}
	
	/**
	 * Share content uses the app name, the call share text for both the general and Sina fields,
	 * the launcher icon, and a jump URL built for share type "3".
	 */
	protected ShareInfo createShareInfo() {
		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(mActivity.getString(R.string.app_name));
		shareInfo.setContent(mActivity.getString(R.string.share_text_call));
		shareInfo.setContentSina(mActivity.getString(R.string.share_text_call));
		shareInfo.setUmImage(new UMImage(mActivity, R.drawable.ic_launcher));
		
		shareInfo.setJumpUrl(BUtils.getShareJumpUrl("3"));
		return shareInfo;
	}
	
}
