package com.garbenor.extention.webrtc;

import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;

/**
 * Drives a call screen: passes the states of the call to the StateListener (the screen). Opened
 * with extra "id" and no call going on, it calls that user; opened without, it shows the current
 * call, and ends at once when there is none.
 */
public class CallStateActivityPlugin extends ActivityPlugin<XBaseActivity> implements WebRtcPlugin.CallStateListener,
		XBaseActivity.ActivityEventHandler {

	public interface StateListener {
		/** Calling out to the user, waiting for the answer. */
		public void onCall(String userId);

		/** Talking with the user. */
		public void onCalling(String userId);

		/** Called by the user. */
		public void onCalled(String userId);

		public void onCallConnecting();

		public void onCallEnd(WebRtcPlugin.CallInfo info);

		public void onRandomCallReadyed();
	}

	protected StateListener mStateListener;

	private int mShownState = -1;

	public CallStateActivityPlugin(StateListener listener) {
		mStateListener = listener;
	}

	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		WebRtcPlugin.addCallStateListener(this);
		String userId = activity.getIntent().getStringExtra("id");
		if (WebRtcPlugin.getCallState() == WebRtcPlugin.STATE_IDLE && !TextUtils.isEmpty(userId)) {
			// the state comes back through onCallStateChanged
			activity.registerActivityEventHandler(WebRtcPlugin.RTC_Call, this);
			activity.pushEventNoProgress(WebRtcPlugin.RTC_Call, userId);
		} else {
			onCallStateChanged(WebRtcPlugin.getCallState(), WebRtcPlugin.getCallUserId(), null);
		}
	}

	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		// not connected, or another call is going on
		if (event.getEventCode() == WebRtcPlugin.RTC_Call && !event.isSuccess()
				&& WebRtcPlugin.getCallState() == WebRtcPlugin.STATE_IDLE) {
			mShownState = WebRtcPlugin.STATE_IDLE;
			mStateListener.onCallEnd(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebRtcPlugin.removeCallStateListener(this);
	}

	@Override
	public void onCallStateChanged(int state, String userId, WebRtcPlugin.CallInfo endInfo) {
		if (state == mShownState) {
			return;
		}
		mShownState = state;
		if (state == WebRtcPlugin.STATE_CALL) {
			mStateListener.onCall(userId);
		} else if (state == WebRtcPlugin.STATE_CALLED) {
			mStateListener.onCalled(userId);
		} else if (state == WebRtcPlugin.STATE_CONNECTING) {
			mStateListener.onCallConnecting();
		} else if (state == WebRtcPlugin.STATE_CALLING) {
			mStateListener.onCalling(userId);
		} else {
			mStateListener.onCallEnd(endInfo);
		}
	}
}
