// Stand-in for the WebRTC media engine (com.garbenor.rtcclient): there is no media server or
// audio device here. It keeps the STUN/TURN configuration, writes the session descriptions of a
// call as text (with the configured ICE servers), records the state of the call and reports
// "connected" through its listener once both descriptions are known, so that the call
// signalling over XMPP runs through. No audio flows.
package com.garbenor.rtcclient;

import java.util.UUID;

public class XBRTCClient {

	public static final int STATE_NEW			= 0;
	public static final int STATE_OFFERED		= 1;
	public static final int STATE_CONNECTED		= 2;
	public static final int STATE_CLOSED		= 3;

	public interface Listener {
		/** The local description to send to the other side. */
		public void onLocalDescription(String sdp);

		public void onConnected();
	}

	private static String	sStunHost;
	private static int		sStunPort;
	private static String	sTurnHost;
	private static int		sTurnPort;
	private static String	sTurnUser;
	private static String	sTurnPassword;

	public static synchronized void setStunServer(String host, int port) {
		sStunHost = host;
		sStunPort = port;
	}

	public static synchronized void setTurnServer(String host, int port, String user, String password) {
		sTurnHost = host;
		sTurnPort = port;
		sTurnUser = user;
		sTurnPassword = password;
	}

	private final Listener	mListener;
	private final String	mSessionId = UUID.randomUUID().toString().replace("-", "");
	private int				mState = STATE_NEW;
	private String			mLocalSdp;
	private String			mRemoteSdp;
	private boolean			mAudioMute;

	public XBRTCClient(Listener listener) {
		mListener = listener;
	}

	/** The caller's side: makes the offer. */
	public void startCall() {
		synchronized (this) {
			if (mState != STATE_NEW) {
				return;
			}
			mState = STATE_OFFERED;
			mLocalSdp = buildSdp("offer");
		}
		mListener.onLocalDescription(mLocalSdp);
	}

	/** The callee's side: takes the offer, makes the answer and connects. */
	public void answer(String remoteOffer) {
		synchronized (this) {
			if (mState != STATE_NEW) {
				return;
			}
			mRemoteSdp = remoteOffer;
			mLocalSdp = buildSdp("answer");
			mState = STATE_OFFERED;
		}
		mListener.onLocalDescription(mLocalSdp);
		connect();
	}

	/** The caller's side: takes the answer and connects. */
	public void setRemoteDescription(String remoteAnswer) {
		synchronized (this) {
			if (mState != STATE_OFFERED || mRemoteSdp != null) {
				return;
			}
			mRemoteSdp = remoteAnswer;
		}
		connect();
	}

	private void connect() {
		synchronized (this) {
			if (mState != STATE_OFFERED || mLocalSdp == null || mRemoteSdp == null) {
				return;
			}
			mState = STATE_CONNECTED;
		}
		mListener.onConnected();
	}

	public synchronized void hangUp() {
		mState = STATE_CLOSED;
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized void setAudioMute(boolean mute) {
		mAudioMute = mute;
	}

	public synchronized boolean isAudioMute() {
		return mAudioMute;
	}

	private String buildSdp(String type) {
		StringBuilder sb = new StringBuilder();
		sb.append("v=0\r\n");
		sb.append("o=- ").append(mSessionId).append(" 1 IN IP4 0.0.0.0\r\n");
		sb.append("s=").append(type).append("\r\n");
		sb.append("t=0 0\r\n");
		synchronized (XBRTCClient.class) {
			if (sStunHost != null) {
				sb.append("a=ice-server:stun:").append(sStunHost).append(':').append(sStunPort).append("\r\n");
			}
			if (sTurnHost != null) {
				sb.append("a=ice-server:turn:").append(sTurnUser).append('@').append(sTurnHost).append(':')
						.append(sTurnPort).append("\r\n");
			}
		}
		sb.append("m=audio 9 RTP/SAVPF 111\r\n");
		sb.append("a=rtpmap:111 opus/48000/2\r\n");
		sb.append("a=sendrecv\r\n");
		return sb.toString();
	}
}
