/*
 * Keeps at most one call Session in mSession, guarded by the plugin's monitor, and moves it
 * through IDLE, CALL or CALLED, CONNECTING and CALLING. Outgoing actions arrive as events whose
 * static runners call the single attached instance, sPlugin. Incoming signals arrive through
 * onInterceptReceiveMessage, and the XBRTCClient's local-description and connection callbacks feed
 * back through Session. Every state change is posted to the main thread for the registered
 * CallStateListeners. end clears mSession once per session, hangs up, cancels the notification and
 * reports the CallInfo.
 */
package com.garbenor.extention.webrtc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystemPlugin;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XIMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.StatusBarManager;
import com.garbenor.rtcclient.XBRTCClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Voice calls between two users: the signalling goes over XMPP, the media through XBRTCClient.
 * One call at a time. Every signal is a chat message to the other user holding
 * &lt;event kind="mediacall" type="invite|accept|end" callid=".." [reason=".."]&gt;session
 * description&lt;/event&gt;; an invite while in a call is answered with end reason="busy".
 * An incoming call opens the called activity and shows an ongoing notification; when a call ends
 * the caller stores and sends a call record message (CallMessagePluginConfig's type).
 * Events: RTC_Call (String userId), RTC_Accept, RTC_Terminate.
 */
public class WebRtcPlugin extends IMSystemPlugin {

	/**
	 * These codes are allocated at class load; the static block below registers their runners.
	 */
	public static final int RTC_Call		= EventCode.generateEventCode();
	public static final int RTC_Accept		= EventCode.generateEventCode();
	public static final int RTC_Terminate	= EventCode.generateEventCode();

	public static final int STATE_IDLE			= 0;
	/** Calling out, waiting for the answer. */
	public static final int STATE_CALL			= 1;
	/** Called, ringing. */
	public static final int STATE_CALLED		= 2;
	/**
	 * Answer sent or received, media not yet connected; CALLING starts when XBRTCClient reports
	 * onConnected.
	 */
	public static final int STATE_CONNECTING	= 3;
	/** Talking. */
	public static final int STATE_CALLING		= 4;

	/**
	 * Reasons carried in end signals and CallInfo. A received end without a reason counts as
	 * hangup; OFFLINE is set locally on logout.
	 */
	public static final String END_HANGUP	= "hangup";
	public static final String END_CANCEL	= "cancel";
	public static final String END_REFUSE	= "refuse";
	public static final String END_BUSY		= "busy";
	public static final String END_NOANSWER	= "noanswer";
	public static final String END_OFFLINE	= "offline";

	/**
	 * The call record uses this type; CallViewProvider renders it only when a
	 * CallMessagePluginConfig is built with the same type.
	 */
	static final int CALL_MESSAGE_TYPE = 145;

	private static final String KIND = "mediacall";
	/**
	 * A caller still in STATE_CALL after 60 s ends the call with noanswer.
	 */
	private static final long ANSWER_TIMEOUT = 60000;
	/**
	 * One id shared by every call, so showing and cancelling target the same notification.
	 */
	private static final int NOTIFY_ID = 0x7e1c;

	/** The current call. */
	public interface CallInterface {
		/** Milliseconds since the call was connected, 0 before. */
		public long getCurrentSpeakDuration();

		public void setAudioMute(boolean mute);
	}

	/** Told on the main thread when the state of the call changes. */
	interface CallStateListener {
		public void onCallStateChanged(int state, String userId, CallInfo endInfo);
	}

	/** A call that has ended. */
	public static class CallInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String	mUserId;
		private final boolean	mIsCaller;
		private final long		mDuration;
		private final String	mEndReason;

		CallInfo(String userId, boolean isCaller, long duration, String endReason) {
			mUserId = userId;
			mIsCaller = isCaller;
			mDuration = duration;
			mEndReason = endReason;
		}

		public String getUserId() {
			return mUserId;
		}

		public boolean isCaller() {
			return mIsCaller;
		}

		/** Milliseconds talked; 0 for a call that was never connected. */
		public long getDuration() {
			return mDuration;
		}

		public String getEndReason() {
			return mEndReason;
		}
	}

	private static Class<?>					sCalledActivity;
	private static Class<?>					sClickStatusBarJumpActivity;
	private static NetCallExtInfoProvider	sCallExtInfoProvider = new NetCallExtInfoProvider();

	/**
	 * Set by onAttach; the static runners and accessors copy it into a local once, so each works
	 * on a single instance.
	 */
	private static volatile WebRtcPlugin	sPlugin;
	/**
	 * All listener callbacks and the answer timeout run on this main-thread handler.
	 */
	private static final Handler			sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guarded by its own monitor; notifyState copies it before iterating, so listeners can add or
	 * remove themselves during a callback.
	 */
	private static final List<CallStateListener> sListeners = new ArrayList<CallStateListener>();

	private static final CallInterface sCallInterface = new CallInterface() {
		@Override
		public long getCurrentSpeakDuration() {
			Session s = getSession();
			// Example: connected at t and read at t + 90000 gives 90000; the result stays 0 until
			// setState(CALLING) sets mConnectTime.
			return s == null || s.mConnectTime == 0 ? 0 : System.currentTimeMillis() - s.mConnectTime;
		}

		@Override
		public void setAudioMute(boolean mute) {
			Session s = getSession();
			if (s != null) {
				s.mClient.setAudioMute(mute);
			}
		}
	};

	static {
		// Each runner turns a missing plugin or a false result from the instance method into a
		// failed event.
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.registerEventRunner(RTC_Call, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				WebRtcPlugin p = sPlugin;
				// The event's first parameter must be the callee's user id as a String.
				event.setSuccess(p != null && p.call((String) event.getParamAtIndex(0)));
			}
		});
		em.registerEventRunner(RTC_Accept, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				WebRtcPlugin p = sPlugin;
				event.setSuccess(p != null && p.accept());
			}
		});
		em.registerEventRunner(RTC_Terminate, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				WebRtcPlugin p = sPlugin;
				event.setSuccess(p != null && p.terminate());
			}
		});
	}

	public static void setCalledActivity(Class<?> c) {
		sCalledActivity = c;
	}

	public static void setClickStatusBarJumpActivity(Class<?> c) {
		sClickStatusBarJumpActivity = c;
	}

	public static void setCallExtInfoProvider(NetCallExtInfoProvider provider) {
		sCallExtInfoProvider = provider;
	}

	public static CallInterface getInterface() {
		return sCallInterface;
	}

	/** Switches between the loudspeaker and the earpiece. */
	public static void toggleLoudSpeakerEnabled() {
		Context context = IMKernel.getInstance().getContext();
		if (context != null) {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Flips the current route, so two calls restore the original setting.
			am.setSpeakerphoneOn(!am.isSpeakerphoneOn());
		}
	}

	/** The state of the current call, STATE_IDLE without one. */
	static int getCallState() {
		Session s = getSession();
		return s == null ? STATE_IDLE : s.mState;
	}

	/** The other user of the current call, null without one. */
	static String getCallUserId() {
		Session s = getSession();
		return s == null ? null : s.mUserId;
	}

	static void addCallStateListener(CallStateListener l) {
		synchronized (sListeners) {
			sListeners.add(l);
		}
	}

	static void removeCallStateListener(CallStateListener l) {
		synchronized (sListeners) {
			sListeners.remove(l);
		}
	}

	private static Session getSession() {
		WebRtcPlugin p = sPlugin;
		if (p == null) {
			return null;
		}
		// Reads mSession under the same monitor the instance methods use to set or clear it.
		synchronized (p) {
			return p.mSession;
		}
	}

	private Connection	mConnection;
	private Session		mSession;

	public WebRtcPlugin() {
	}

	@Override
	protected void onAttach(XIMSystem imSystem) {
		super.onAttach(imSystem);
		sPlugin = this;
	}

	@Override
	protected synchronized void onLogin(Connection connection) {
		// Needed by call as a precondition and by sendSignal to send; onLogout clears it.
		mConnection = connection;
	}

	@Override
	protected void onLogout() {
		Session s;
		synchronized (this) {
			mConnection = null;
			s = mSession;
		}
		if (s != null) {
			// Ends with OFFLINE and sends no end signal; end also skips the call record for this
			// reason.
			end(s, END_OFFLINE, false);
		}
	}

	@Override
	protected boolean onInterceptReceiveMessage(Chat chat, Message message) {
		// Looks for the extension under the jabber:client namespace, then under an empty one.
		// Anything that is not a mediacall event returns false and is left to other handlers.
		PacketExtension pe = message.getExtension("event", "jabber:client");
		if (!(pe instanceof MessageEvent)) {
			pe = message.getExtension("event", "");
		}
		if (!(pe instanceof MessageEvent) || !KIND.equals(((MessageEvent) pe).mAttris.getAttributeValue("kind"))) {
			return false;
		}
		MessageEvent event = (MessageEvent) pe;
		// The sender's user id is the local part of the from address.
		String userId = StringUtils.parseName(message.getFrom());
		String type = event.mAttris.getAttributeValue("type");
		String callId = event.mAttris.getAttributeValue("callid");
		if ("invite".equals(type)) {
			onInvite(userId, callId, event.getContent(), message.attributes.getAttributeValue("nick"));
		} else {
			Session s;
			synchronized (this) {
				s = mSession;
			}
			// Signals for another call id or another user are consumed and dropped, so a stale end
			// cannot tear down a newer call.
			if (s == null || !s.mCallId.equals(callId) || !s.mUserId.equals(userId)) {
				return true;
			}
			if ("accept".equals(type)) {
				// An accept counts only while still calling out; a repeated or late accept is
				// ignored.
				if (s.mState == STATE_CALL) {
					setState(s, STATE_CONNECTING);
					// Applies the remote answer; CALLING follows when the client reports
					// onConnected.
					s.mClient.setRemoteDescription(event.getContent());
				}
			} else if ("end".equals(type)) {
				String reason = event.mAttris.getAttributeValue("reason");
				end(s, TextUtils.isEmpty(reason) ? END_HANGUP : reason, false);
			}
		}
		// Every mediacall signal is consumed here, whether it was acted on or not.
		return true;
	}

	/************************************ calls ************************************/

	boolean call(String userId) {
		final Session s;
		synchronized (this) {
			// Refused without a login, during another call, or for an empty id. The session is
			// stored under the same lock as the check, so two concurrent calls cannot both start.
			if (mConnection == null || mSession != null || TextUtils.isEmpty(userId)) {
				return false;
			}
			// A random UUID identifies the call in every signal.
			s = new Session(userId, UUID.randomUUID().toString(), true);
			mSession = s;
		}
		setState(s, STATE_CALL);
		// The invite itself goes out from Session.onLocalDescription once the client has produced
		// the offer.
		s.mClient.startCall();
		sMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Still CALL after the timeout means no accept arrived. end runs on a separate
				// thread, off the main thread, since it sends a signal and a record.
				if (s.mState == STATE_CALL) {
					new Thread() {
						@Override
						public void run() {
							end(s, END_NOANSWER, true);
						}
					}.start();
				}
			}
		}, ANSWER_TIMEOUT);
		return true;
	}

	boolean accept() {
		Session s;
		synchronized (this) {
			s = mSession;
		}
		if (s == null || s.mState != STATE_CALLED) {
			return false;
		}
		setState(s, STATE_CONNECTING);
		// The answer is built from the stored offer; the accept signal is sent from
		// onLocalDescription.
		s.mClient.answer(s.mRemoteSdp);
		return true;
	}

	boolean terminate() {
		Session s;
		synchronized (this) {
			s = mSession;
		}
		if (s == null) {
			return false;
		}
		// The reason follows the local state: STATE_CALL cancels, STATE_CALLED refuses, and
		// CONNECTING or CALLING hangs up.
		String reason = s.mState == STATE_CALL ? END_CANCEL : s.mState == STATE_CALLED ? END_REFUSE : END_HANGUP;
		end(s, reason, true);
		return true;
	}

	private void onInvite(String userId, String callId, String sdp, String nick) {
		Session s;
		synchronized (this) {
			// An invite that arrives while any session exists, or one without a call id, gets a
			// busy end and creates no session.
			if (mSession != null || TextUtils.isEmpty(callId)) {
				s = null;
			} else {
				s = new Session(userId, callId, false);
				s.mRemoteSdp = sdp;
				mSession = s;
			}
		}
		if (s == null) {
			sendSignal(userId, "end", callId, END_BUSY, null);
			return;
		}
		if (!TextUtils.isEmpty(nick)) {
			// Caches the nick sent with the invite as this caller's name.
			VCardProvider.getInstance().saveName(userId, nick, 1);
		}
		setState(s, STATE_CALLED);
		Context context = IMKernel.getInstance().getContext();
		if (context != null) {
			showNotification(context, s);
			if (sCalledActivity != null) {
				Intent intent = new Intent(context, sCalledActivity);
				// NEW_TASK lets the activity start from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/** Ends the call; with notifyOther the other side is told. */
	private void end(Session s, String reason, boolean notifyOther) {
		synchronized (this) {
			// Only the current session can be ended, and only once. A second end for the same
			// session, from timeout, signal or logout, returns here.
			if (mSession != s) {
				return;
			}
			mSession = null;
		}
		s.mClient.hangUp();
		if (notifyOther) {
			sendSignal(s.mUserId, "end", s.mCallId, reason, null);
		}
		// Duration is 0 for a call that never connected, which makes the record text depend on the
		// end reason.
		long duration = s.mConnectTime == 0 ? 0 : System.currentTimeMillis() - s.mConnectTime;
		CallInfo info = new CallInfo(s.mUserId, s.mIsCaller, duration, reason);
		Context context = IMKernel.getInstance().getContext();
		if (context != null) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
			// Only the caller writes the record, so each ended call gets one record; none is
			// written on logout.
			if (s.mIsCaller && !END_OFFLINE.equals(reason)) {
				sendCallRecord(context, info);
			}
		}
		// Set after mSession is cleared, so a pending timeout no longer sees this session in
		// STATE_CALL.
		s.mState = STATE_IDLE;
		notifyState(STATE_IDLE, s.mUserId, info);
	}

	private void setState(Session s, int state) {
		s.mState = state;
		if (state == STATE_CALLING) {
			// Talk time starts when the media connects, not when the answer is sent.
			s.mConnectTime = System.currentTimeMillis();
		}
		notifyState(state, s.mUserId, null);
	}

	private static void notifyState(final int state, final String userId, final CallInfo info) {
		// Posted, so listeners always run on the main thread, whatever thread changed the state.
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<CallStateListener> ls;
				synchronized (sListeners) {
					ls = new ArrayList<CallStateListener>(sListeners);
				}
				for (CallStateListener l : ls) {
					l.onCallStateChanged(state, userId, info);
				}
			}
		});
	}

	private boolean sendSignal(String userId, String type, String callId, String reason, String sdp) {
		Connection c;
		synchronized (this) {
			c = mConnection;
		}
		// Without an authenticated connection nothing is sent and the method returns false.
		if (c == null || !c.isAuthenticated()) {
			return false;
		}
		// The target JID is userId@serviceName of the current connection.
		Message m = new Message(userId + "@" + c.getServiceName(), Message.Type.chat);
		// The local user's cached name, if any, travels as the nick attribute; onInvite on the
		// other side caches it.
		String nick = sCallExtInfoProvider == null ? null : sCallExtInfoProvider.getName(IMKernel.getLocalUser());
		if (!TextUtils.isEmpty(nick)) {
			m.attributes.addAttribute("nick", nick);
		}
		MessageEvent event = new MessageEvent();
		event.mAttris.addAttribute("kind", KIND);
		event.mAttris.addAttribute("type", type);
		event.mAttris.addAttribute("callid", callId);
		if (reason != null) {
			event.mAttris.addAttribute("reason", reason);
		}
		if (sdp != null) {
			event.setContent(sdp);
		}
		m.addExtension(event);
		c.sendPacket(m);
		return true;
	}

	private void showNotification(Context context, Session s) {
		// Falls back to the user id when there is no provider or no cached name.
		String name = sCallExtInfoProvider == null ? s.mUserId : sCallExtInfoProvider.getName(s.mUserId);
		String text = context.getString(R.string.statusbar_single_contact_netcall_notify,
				TextUtils.isEmpty(name) ? s.mUserId : name);
		NotificationCompat.Builder b = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(text).setTicker(text)
				.setOngoing(true);
		if (sClickStatusBarJumpActivity != null) {
			Intent intent = new Intent(context, sClickStatusBarJumpActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// UPDATE_CURRENT refreshes an existing pending intent with request code 0; IMMUTABLE
			// keeps its intent from being filled in.
			b.setContentIntent(PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFY_ID,
				StatusBarManager.onChannel(context, b.build()));
	}

	/** The caller keeps a record of the call in the chat and sends it to the other side. */
	private void sendCallRecord(Context context, CallInfo info) {
		// The record is a self-sent, already-read single-chat message to the other user, built
		// with CALL_MESSAGE_TYPE.
		XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), CALL_MESSAGE_TYPE);
		xm.setFromType(XMessage.FROMTYPE_SINGLE);
		xm.setFromSelf(true);
		xm.setReaded(true);
		xm.setUserId(info.getUserId());
		xm.setUserName(VCardProvider.getInstance().getCacheName(info.getUserId()));
		xm.setContent(CallMessagePluginConfig.getRecordText(context, info));
		xm.setSendTime(XApplication.getFixSystemTime());
		AndroidEventManager em = AndroidEventManager.getInstance();
		// Stored in the database and in recent chats, then pushed to IM_SendMessage to reach the
		// other user.
		em.runEvent(EventCode.DB_SaveMessage, xm);
		em.runEvent(EventCode.HandleRecentChat, xm);
		em.pushEvent(EventCode.IM_SendMessage, xm);
	}

	/** One call. */
	private class Session implements XBRTCClient.Listener {
		final String		mUserId;
		final String		mCallId;
		final boolean		mIsCaller;
		/**
		 * Each session owns its own client, with the session as its listener.
		 */
		final XBRTCClient	mClient = new XBRTCClient(this);
		/**
		 * The offer from an invite, kept until accept answers it.
		 */
		String				mRemoteSdp;
		/**
		 * Volatile because the timeout runnable, getCallState and CallInterface read these fields
		 * without the plugin lock.
		 */
		volatile int		mState;
		volatile long		mConnectTime;

		Session(String userId, String callId, boolean isCaller) {
			mUserId = userId;
			mCallId = callId;
			mIsCaller = isCaller;
		}

		@Override
		public void onLocalDescription(String sdp) {
			// The caller's offer goes out as invite and the callee's answer as accept, both under
			// the session's call id.
			sendSignal(mUserId, mIsCaller ? "invite" : "accept", mCallId, null, sdp);
		}

		@Override
		public void onConnected() {
			// Ignored once the session was ended or replaced, so a late connect cannot revive it.
			if (getSession() == this) {
				setState(this, STATE_CALLING);
			}
		}
	}
}
