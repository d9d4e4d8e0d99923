// Stand-in runner for the app's XMPP server: starts Debian's prosody (/usr/bin/prosody) as a child
// process with stubs/prosody/prosody.cfg.lua on free loopback ports, makes accounts with prosodyctl and
// reads who is friends with whom from its roster store.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Prosody {

	public static final String DOMAIN = "im.example";
	private static final String SECRET = "stub-component-secret";

	private final File mDir;
	private final File mConfig;
	private final int mC2sPort;
	private final int mComponentPort;
	private Process mProcess;
	private Thread mHook;

	private Prosody(File dir, File config, int c2s, int component) {
		mDir = dir;
		mConfig = config;
		mC2sPort = c2s;
		mComponentPort = component;
	}

	public static Prosody start() throws IOException {
		File dir = Files.createTempDirectory("prosody").toFile();
		int c2s = freePort();
		int component = freePort();
		while (component == c2s) {
			component = freePort();
		}
		String cfg = new String(Files.readAllBytes(template().toPath()), StandardCharsets.UTF_8)
				.replace("@DATA@", dir.getAbsolutePath())
				.replace("@C2S_PORT@", String.valueOf(c2s))
				.replace("@COMPONENT_PORT@", String.valueOf(component))
				.replace("@SECRET@", SECRET);
		File config = new File(dir, "prosody.cfg.lua");
		Files.write(config.toPath(), cfg.getBytes(StandardCharsets.UTF_8));
		final Prosody p = new Prosody(dir, config, c2s, component);
		ProcessBuilder pb = new ProcessBuilder("prosody", "-F", "--config", config.getAbsolutePath());
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(dir, "prosody.log"));
		p.mProcess = pb.start();
		p.mHook = new Thread() {
			@Override
			public void run() {
				p.mProcess.destroyForcibly();
			}
		};
		Runtime.getRuntime().addShutdownHook(p.mHook);
		long end = System.currentTimeMillis() + 15000;
		while (!accepts(c2s) || !accepts(component)) {
			if (!p.mProcess.isAlive() || System.currentTimeMillis() > end) {
				p.stop();
				throw new IOException("prosody did not start, see " + new File(dir, "prosody.log"));
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		return p;
	}

	/** The config template: stubs/prosody/prosody.cfg.lua under the working directory (the project). */
	private static File template() throws IOException {
		File f = new File(System.getProperty("bfm.prosody.template", "stubs/prosody/prosody.cfg.lua"));
		if (!f.isFile()) {
			throw new IOException("prosody config template not found: " + f.getAbsolutePath());
		}
		return f;
	}

	private static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	private static boolean accepts(int port) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	public int getC2sPort() {
		return mC2sPort;
	}

	public int getComponentPort() {
		return mComponentPort;
	}

	public String getComponentSecret() {
		return SECRET;
	}

	/** Creates the account user@im.example, or sets its password when it exists. */
	public synchronized void createAccount(String user, String pass) {
		ProcessBuilder pb = new ProcessBuilder("prosodyctl", "--config", mConfig.getAbsolutePath(),
				"register", user, DOMAIN, pass);
		pb.redirectErrorStream(true);
		pb.redirectOutput(new File(mDir, "prosodyctl.log"));
		try {
			Process p = pb.start();
			if (!p.waitFor(20, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				throw new IllegalStateException("prosodyctl register timed out");
			}
			if (p.exitValue() != 0) {
				throw new IllegalStateException("prosodyctl register " + user + " failed: "
						+ new String(Files.readAllBytes(new File(mDir, "prosodyctl.log").toPath()), StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The users with whom user has a mutual subscription (friends), read from prosody's roster store. */
	public synchronized Set<String> friends(String user) {
		Set<String> out = new LinkedHashSet<String>();
		File f = new File(mDir, DOMAIN.replace(".", "%2e") + "/roster/" + user + ".dat");
		if (!f.isFile()) {
			return out;
		}
		String data;
		try {
			data = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return out;
		}
		// each contact is a ["jid"] = { ... subscription = "both" ... } entry
		Matcher m = Pattern.compile("\\[\"([^\"@]+)@" + Pattern.quote(DOMAIN) + "\"\\]").matcher(data);
		String id = null;
		int from = 0;
		while (true) {
			boolean more = m.find();
			if (id != null && Pattern.compile("subscription\"?\\]?\\s*=\\s*\"both\"")
					.matcher(data.substring(from, more ? m.start() : data.length())).find()) {
				out.add(id);
			}
			if (!more) {
				return out;
			}
			id = m.group(1);
			from = m.end();
		}
	}

	public void stop() {
		if (mProcess == null) {
			return;
		}
		mProcess.destroy();
		try {
			if (!mProcess.waitFor(5, TimeUnit.SECONDS)) {
				mProcess.destroyForcibly();
				mProcess.waitFor(5, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			mProcess.destroyForcibly();
		}
		mProcess = null;
		try {
			Runtime.getRuntime().removeShutdownHook(mHook);
		} catch (IllegalStateException e) {
			// the JVM is already shutting down
		}
	}
}
