package com.garbenor.bfm.im.message.netcall;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.extention.webrtc.CallStateActivityPlugin;
import com.garbenor.extention.webrtc.WebRtcPlugin;
import com.garbenor.im.VCardProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Call screen driven by CallStateActivityPlugin callbacks. It shows either the caller/in-call bar
 * or the incoming-call bar, plus a state line.
 */
public class NetCallActivity extends XBaseActivity implements CallStateActivityPlugin.StateListener, View.OnClickListener {

	private final String TAG="qwer";

	// 主叫时的状态
	private final int STATE_CALL = 0;
	// 被呼叫时的状态
	private final int STATE_CALLED = 1;

	private final int STATE_CALLING = 2;

	private final int STATE_CONNECTING = 3;
	
	// 界面刷新的间隔
	private final int REFRESH_TIME = 500;

	// 对方的id
	private String mUserId;

	@ViewInject(id = R.id.iv_netcall_avatar)
	CircleImageView mIvAvatar;

	@ViewInject(id = R.id.tv_netcall_name)
	TextView mTvName;

	// 主叫及通话中的状态栏
	@ViewInject(id = R.id.layout_call)
	LinearLayout mLayoutCall;

	@ViewInject(id = R.id.tv_netcall_state)
	TextView mTvState;

	@ViewInject(click = "onClick", id = R.id.view_netcall_packup)
	View mViewPackup;

	@ViewInject(id = R.id.tv_netcall_voice)
	TextView mTvVoice;

	@ViewInject(click = "onClick", id = R.id.btn_netcall_voice)
	Button mBtnVoice;

	@ViewInject(id = R.id.tv_netcall_handfree)
	TextView mTvHandfree;

	@ViewInject(click = "onClick", id = R.id.btn_netcall_handfree)
	Button mBtnHandfree;

	@ViewInject(click = "onClick", id = R.id.btn_netcall_pickup)
	Button mBtnPickup;

	// 被叫时的状态栏
	@ViewInject(id = R.id.layout_called)
	LinearLayout mLayoutCalled;

	// 拒绝按钮
	@ViewInject(click = "onClick", id = R.id.btn_netcall_refuse)
	Button mBtnRefuse;

	// 接受按钮
	@ViewInject(click = "onClick", id = R.id.btn_netcall_accept)
	Button mBtnAccept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_netcall);
		// Fields marked @ViewInject are bound only here, after setContentView, so they are null
		// before this line.
		FinalActivity.initInjectedView(this);
		registerPlugin(new CallStateActivityPlugin(this));
		// The peer's name and avatar arrive through this event in onEventRunEnd.
		addAndManageEventListener(BFMEventCode.HTTP_GetUserDetail);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeEventListener(BFMEventCode.HTTP_GetUserDetail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_netcall_accept:
			pushEvent(WebRtcPlugin.RTC_Accept);
			break;
		case R.id.btn_netcall_refuse:
			pushEventNoProgress(WebRtcPlugin.RTC_Terminate);
			break;
		case R.id.btn_netcall_voice:
			// 静音
			switchVoide();
			break;
		case R.id.btn_netcall_handfree:
			// 免提
			switchHandfree();
			break;
		case R.id.btn_netcall_pickup:
			// Hanging up sends the same terminate event as refusing. The screen closes in
			// onCallEnd.
			pushEventNoProgress(WebRtcPlugin.RTC_Terminate);
			break;
		case R.id.view_netcall_packup:
			// 最小化
			finish();
			break;
		}
	}

	@Override
	public void onRandomCallReadyed() {
	}

	@Override
	public void onCalling(String userid) {
		Log.v(TAG, "onCalling");
		// Reads the vCard directly instead of requesting user details over HTTP, as onCall and
		// onCalled do.
		User user = (User) VCardProvider.getInstance().loadVCard(userid, false);
		updateUserInfo(user);
		showCalling();
	}
	
	@Override
	public void onCall(String userid) {
		Log.v(TAG, "onCall");
		updateUserInfo(userid);
		showCall();
	}

	@Override
	public void onCalled(String userid) {
		Log.v(TAG, "onCalled");
		updateUserInfo(userid);
		showCalled();
	}

	@Override
	public void onCallConnecting() {
		Log.v(TAG, "onCallConnecting");
		showConnecting();
	}

	@Override
	public void onCallEnd(WebRtcPlugin.CallInfo info) {
		Log.v(TAG, "onCallEnd");
		// Stops the self-reposting duration refresh. Without this it keeps running every
		// REFRESH_TIME ms.
		mTvState.removeCallbacks(timeRunnable);
		finish();
	}

	private void updateUserInfo(String userid) {
		mUserId = userid;
		pushEvent(BFMEventCode.HTTP_GetUserDetail, userid);
	}

	private void updateUserInfo(User user) {
		XApplication.setBitmap(mIvAvatar, user.thumb_pic, R.drawable.avatar_user);
		mTvName.setText(user.getName());
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.HTTP_GetUserDetail && event.isSuccess()) {
			User user = event.findReturnParam(User.class);
			// Results for other users, fetched by other screens, are ignored.
			if (user.getId().equals(mUserId)) {
				updateUserInfo(user);
			}
		}
	}

	private void showCall() {
		if (!mLayoutCall.isShown())
			mLayoutCall.setVisibility(View.VISIBLE);
		mLayoutCalled.setVisibility(View.GONE);
		changeState(STATE_CALL);
	}

	private void showCalling() {
		if (!mLayoutCall.isShown())
			mLayoutCall.setVisibility(View.VISIBLE);
		mLayoutCalled.setVisibility(View.GONE);
		changeState(STATE_CALLING);
	}
	
	private void showCalled() {
		if (!mLayoutCalled.isShown())
			mLayoutCalled.setVisibility(View.VISIBLE);
		mLayoutCall.setVisibility(View.GONE);
		changeState(STATE_CALLED);
	}

	private void showConnecting() {
		if (mLayoutCall.isShown())
			mLayoutCall.setVisibility(View.GONE);
		if (mLayoutCalled.isShown())
			mLayoutCalled.setVisibility(View.GONE);
		changeState(STATE_CONNECTING);
	}

	private void changeState(int state) {
		if (state == STATE_CALL) {
			mTvState.setText(getString(R.string.message_netcall_call));
		} else if (state == STATE_CALLED) {
			mTvState.setText(getString(R.string.message_netcall_wait));
		} else if (state == STATE_CONNECTING) {
			mTvState.setText(getString(R.string.message_netcall_connecting));
		} else if (state == STATE_CALLING){
			// Only the calling state starts the timer. Its text first appears when timeRunnable
			// runs, 500 ms later.
			mTvState.postDelayed(timeRunnable, REFRESH_TIME);
		}
	}

	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			mTvState.setText(getString(R.string.message_netcall_calling,
					formatDurationToHm(WebRtcPlugin.getInterface().getCurrentSpeakDuration())));
			// Reposts itself every REFRESH_TIME ms until onCallEnd removes it.
			mTvState.postDelayed(timeRunnable, REFRESH_TIME);
		}
	};
	
	/**
	 * @param mills
	 *            时长（毫秒）
	 * @return XX:XX
	 */
	public String formatDurationToHm(long mills) {
		// Minutes are not folded into hours: 3,725,000 ms is 3725 s, which gives "62:05".
		long s = mills / 1000;
		// 总分钟数，不按小时折算
		long mi = s / 60;

		s = s % 60;
		StringBuffer sb = new StringBuffer();

		// Pads single digits to two places, e.g. 7 min 3 s becomes "07:03".
		if (mi <= 9) {
			sb.append("0");
		}
		sb.append(mi).append(":");
		if (s <= 9) {
			sb.append("0");
		}
		sb.append(s);
		return sb.toString();
	}
	/**
	 * 
	 * 语音操作
	 */
	private void switchVoide() {
		
		// The current mute state is read back from the label text, so the label must change
		// together with setAudioMute.
		if (mTvVoice.getText().toString().trim().equals(getString(R.string.message_netcall_voice))) {
			mTvVoice.setText(getString(R.string.message_netcall_voice_cancel));
			WebRtcPlugin.getInterface().setAudioMute(true);

		} else {
			mTvVoice.setText(getString(R.string.message_netcall_voice));
			WebRtcPlugin.getInterface().setAudioMute(false);
		}
	}

	/**
	 * 免提操作
	 */
	private void switchHandfree() {
		// The label text is the only record of speaker state. Each tap flips the label and toggles
		// the speaker once.
		if (mTvHandfree.getText().toString().trim().equals(getString(R.string.message_netcall_handfree))) {
			mTvHandfree.setText(getString(R.string.message_netcall_handfree_cancel));
			WebRtcPlugin.toggleLoudSpeakerEnabled(); // 打开扬声器
		} else {
			mTvHandfree.setText(getString(R.string.message_netcall_handfree));
			WebRtcPlugin.toggleLoudSpeakerEnabled(); // 打开听筒播放
		}
	}
}
