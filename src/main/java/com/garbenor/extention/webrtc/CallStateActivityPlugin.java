package com.garbenor.extention.webrtc;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.ActivityPlugin;

/**
 * Tells a call screen how the net call goes. A screen opened with an "id" while no call runs
 * calls that user; one opened during a call is told the call's state first.
 */
public class CallStateActivityPlugin extends ActivityPlugin<XBaseActivity> implements
		EventManager.OnEventListener {

	public static interface StateListener {
		public void onCall(String userId);

		public void onCalling(String userId);

		public void onCalled(String userId);

		public void onCallConnecting();

		public void onCallEnd(WebRtcPlugin.CallInfo info);

		public void onRandomCallReadyed();
	}

	private final StateListener mListener;

	public CallStateActivityPlugin(StateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		AndroidEventManager.getInstance().addEventListener(WebRtcPlugin.RTC_StateChanged, this);
		WebRtcPlugin.CallInfo info = WebRtcPlugin.getCurrentCall();
		if (info != null) {
			onStateChanged(info);
		} else {
			String id = mActivity.getIntent().getStringExtra("id");
			if (!TextUtils.isEmpty(id)) {
				AndroidEventManager.getInstance().pushEvent(WebRtcPlugin.RTC_Call, id);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(WebRtcPlugin.RTC_StateChanged, this);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == WebRtcPlugin.RTC_StateChanged) {
			onStateChanged((WebRtcPlugin.CallInfo) event.getParamAtIndex(0));
		}
	}

	private void onStateChanged(WebRtcPlugin.CallInfo info) {
		switch (info.mState) {
		case WebRtcPlugin.STATE_CALL:
			mListener.onCall(info.mUserId);
			break;
		case WebRtcPlugin.STATE_CALLED:
			mListener.onCalled(info.mUserId);
			break;
		case WebRtcPlugin.STATE_CONNECTING:
		case WebRtcPlugin.STATE_SPEAKING:
			mListener.onCallConnecting();
			break;
		case WebRtcPlugin.STATE_END:
			mListener.onCallEnd(info);
			break;
		}
	}
}
