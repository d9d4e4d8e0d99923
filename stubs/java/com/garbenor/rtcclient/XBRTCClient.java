package com.garbenor.rtcclient;

/**
 * Stand-in for the WebRTC media client (native audio engine, ICE over STUN/TURN), which can't
 * run here: it keeps the servers it is given and answers that no media session can be opened, so
 * every call ends before it connects.
 */
public class XBRTCClient {

	private static String sStunHost;
	private static int sStunPort;
	private static String sTurnHost;
	private static int sTurnPort;
	private static String sTurnUser;

	public static synchronized void setStunServer(String host, int port) {
		sStunHost = host;
		sStunPort = port;
	}

	public static synchronized void setTurnServer(String host, int port, String user, String password) {
		sTurnHost = host;
		sTurnPort = port;
		sTurnUser = user;
	}

	public static synchronized String getStunServer() {
		return sStunHost == null ? null : sStunHost + ":" + sStunPort;
	}

	public static synchronized String getTurnServer() {
		return sTurnHost == null ? null : sTurnUser + "@" + sTurnHost + ":" + sTurnPort;
	}

	/** False: there is no media engine here. */
	public static boolean canOpenMediaSession() {
		return false;
	}
}
