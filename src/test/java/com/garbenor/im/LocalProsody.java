package com.garbenor.im;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A prosody for the IM tests, in a temporary folder, serving "im.example" on a free port with
 * plain (unencrypted) logins. Users are made with prosodyctl.
 */
class LocalProsody {

	final File	mDir;
	final File	mConfig;
	final int	mPort;
	private Process mProcess;

	LocalProsody() throws Exception{
		mDir = File.createTempFile("prosody", "");
		mDir.delete();
		new File(mDir, "data").mkdirs();
		ServerSocket ss = new ServerSocket(0);
		mPort = ss.getLocalPort();
		ss.close();
		mConfig = new File(mDir, "prosody.cfg.lua");
		FileWriter w = new FileWriter(mConfig);
		w.write("pidfile = \"" + mDir + "/prosody.pid\"\n"
				+ "data_path = \"" + mDir + "/data\"\n"
				+ "run_as_root = true\n"
				+ "log = { { levels = { min = \"warn\" }, to = \"console\" } }\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"vcard_legacy\"; \"offline\"; \"ping\"; \"blocklist\"; \"posix\" }\n"
				+ "modules_disabled = { \"s2s\" }\n"
				+ "c2s_ports = { " + mPort + " }\n"
				+ "c2s_direct_tls_ports = { }\n"
				+ "c2s_require_encryption = false\n"
				+ "allow_unencrypted_plain_auth = true\n"
				+ "authentication = \"internal_plain\"\n"
				+ "VirtualHost \"im.example\"\n");
		w.close();
	}

	void start() throws Exception{
		mProcess = new ProcessBuilder("prosody", "--config", mConfig.getPath(), "-F")
				.redirectErrorStream(true).redirectOutput(new File(mDir, "prosody.log")).start();
		long end = System.currentTimeMillis() + 15000;
		while(System.currentTimeMillis() < end){
			try{
				new Socket("127.0.0.1", mPort).close();
				return;
			}catch(Exception e){
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("prosody did not start");
	}

	void register(String user,String pwd) throws Exception{
		Process p = new ProcessBuilder("prosodyctl", "--config", mConfig.getPath(), "register", user, "im.example", pwd)
				.redirectErrorStream(true).start();
		if(p.waitFor() != 0){
			throw new IllegalStateException("prosodyctl register " + user + " failed");
		}
	}

	void stop(){
		if(mProcess != null){
			mProcess.destroy();
		}
	}
}
