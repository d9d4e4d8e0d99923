package com.garbenor.extention.webrtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMSystemPlugin;
import com.garbenor.rtcclient.XBRTCClient;

/**
 * The IM service's net call: one call at a time, started with RTC_Call (the other side's id),
 * answered with RTC_Accept and hung up with RTC_Terminate. Every change of the call is pushed as
 * RTC_StateChanged with the CallInfo. A call whose media session XBRTCClient can't open ends at
 * once.
 */
public class WebRtcPlugin extends IMSystemPlugin {

	public static final int RTC_Call = EventCode.generateEventCode();
	public static final int RTC_Accept = EventCode.generateEventCode();
	public static final int RTC_Terminate = EventCode.generateEventCode();
	/** Param 0: the CallInfo. */
	public static final int RTC_StateChanged = EventCode.generateEventCode();

	public static final int STATE_CALL = 1;
	public static final int STATE_CALLED = 3;
	public static final int STATE_CONNECTING = 4;
	public static final int STATE_SPEAKING = 5;
	public static final int STATE_END = 6;

	public static interface CallInterface {
		public long getCurrentSpeakDuration();

		public void setAudioMute(boolean bMute);
	}

	public static class CallInfo implements CallInterface {
		public final String mUserId;
		public final boolean mIsCaller;
		public int mState;
		/** Why the call ended: "terminate", "media" (no media session) or null while it runs. */
		public String mEndReason;
		public boolean mIsMute;
		long mSpeakStart;
		long mSpeakEnd;

		CallInfo(String userId, boolean bCaller) {
			mUserId = userId;
			mIsCaller = bCaller;
		}

		@Override
		public long getCurrentSpeakDuration() {
			if (mSpeakStart == 0) {
				return 0;
			}
			return (mSpeakEnd == 0 ? SystemClock.elapsedRealtime() : mSpeakEnd) - mSpeakStart;
		}

		@Override
		public void setAudioMute(boolean bMute) {
			mIsMute = bMute;
		}
	}

	private static Class<?> sCalledActivity;
	private static Class<?> sClickStatusBarJumpActivity;
	private static NetCallExtInfoProvider sCallExtInfoProvider;

	private static CallInfo sCurrentCall;

	private static final CallInfo sIdle = new CallInfo(null, false);

	static {
		EventManager.OnEventRunner runner = new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				int code = event.getEventCode();
				if (code == RTC_Call) {
					call((String) event.getParamAtIndex(0));
				} else if (code == RTC_Accept) {
					accept();
				} else if (code == RTC_Terminate) {
					terminate("terminate");
				}
				event.setSuccess(true);
			}
		};
		AndroidEventManager.getInstance().registerEventRunner(RTC_Call, runner);
		AndroidEventManager.getInstance().registerEventRunner(RTC_Accept, runner);
		AndroidEventManager.getInstance().registerEventRunner(RTC_Terminate, runner);
	}

	public static void setCalledActivity(Class<?> c) {
		sCalledActivity = c;
	}

	public static Class<?> getCalledActivity() {
		return sCalledActivity;
	}

	public static void setClickStatusBarJumpActivity(Class<?> c) {
		sClickStatusBarJumpActivity = c;
	}

	public static Class<?> getClickStatusBarJumpActivity() {
		return sClickStatusBarJumpActivity;
	}

	public static void setCallExtInfoProvider(NetCallExtInfoProvider provider) {
		sCallExtInfoProvider = provider;
	}

	public static NetCallExtInfoProvider getCallExtInfoProvider() {
		return sCallExtInfoProvider;
	}

	/** The running call, or an idle one that has no duration. */
	public static synchronized CallInterface getInterface() {
		return sCurrentCall == null ? sIdle : sCurrentCall;
	}

	public static synchronized CallInfo getCurrentCall() {
		return sCurrentCall;
	}

	public static void toggleLoudSpeakerEnabled() {
		AudioManager am = (AudioManager) XApplication.getApplication().getSystemService(
				Context.AUDIO_SERVICE);
		if (am != null) {
			am.setSpeakerphoneOn(!am.isSpeakerphoneOn());
		}
	}

	private static void call(String userId) {
		CallInfo info;
		synchronized (WebRtcPlugin.class) {
			if (sCurrentCall != null) {
				return;
			}
			info = new CallInfo(userId, true);
			info.mState = STATE_CALL;
			sCurrentCall = info;
		}
		notifyState(info);
		openMedia(info);
	}

	private static void accept() {
		CallInfo info;
		synchronized (WebRtcPlugin.class) {
			info = sCurrentCall;
			if (info == null || info.mState != STATE_CALLED) {
				return;
			}
			info.mState = STATE_CONNECTING;
		}
		notifyState(info);
		openMedia(info);
	}

	private static void openMedia(CallInfo info) {
		if (XBRTCClient.canOpenMediaSession()) {
			synchronized (WebRtcPlugin.class) {
				info.mState = STATE_SPEAKING;
				info.mSpeakStart = SystemClock.elapsedRealtime();
			}
			notifyState(info);
		} else {
			terminate("media");
		}
	}

	private static void terminate(String reason) {
		CallInfo info;
		synchronized (WebRtcPlugin.class) {
			info = sCurrentCall;
			if (info == null) {
				return;
			}
			sCurrentCall = null;
			info.mState = STATE_END;
			info.mEndReason = reason;
			if (info.mSpeakStart != 0) {
				info.mSpeakEnd = SystemClock.elapsedRealtime();
			}
		}
		notifyState(info);
	}

	private static void notifyState(CallInfo info) {
		AndroidEventManager.getInstance().pushEvent(RTC_StateChanged, info);
	}
}
