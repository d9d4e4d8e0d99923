package com.garbenor.im;

/**
 * What the IM system needs to log in: account, password, XMPP service name and the address of
 * the server. The Java system properties bfm.im.host and bfm.im.port, when set, replace the
 * address (see getIP / getPort), so runs and tests reach the server on this machine.
 */
public class IMLoginInfo {

	private final String mUser;
	private final String mPwd;
	private final String mServer;
	private final String mIP;
	private final int mPort;

	public IMLoginInfo(String user,String pwd,String server,String ip,int port){
		mUser = user;
		mPwd = pwd;
		mServer = server;
		mIP = ip;
		mPort = port;
	}

	public String getUser(){
		return mUser;
	}

	public String getPwd(){
		return mPwd;
	}

	public String getServer(){
		return mServer;
	}

	public String getIP(){
		String host = System.getProperty("bfm.im.host");
		return host == null || host.length() == 0 ? mIP : host;
	}

	public int getPort(){
		String port = System.getProperty("bfm.im.port");
		if(port != null && port.length() > 0){
			try{
				return Integer.parseInt(port.trim());
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return mPort;
	}
}
