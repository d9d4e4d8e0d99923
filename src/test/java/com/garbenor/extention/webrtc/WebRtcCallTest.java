/*
 * Tests voice calls through WebRtcPlugin over a prosody server that is started once for the whole
 * class. The app's user logs in through IMKernel and an RtcIMSystem service that carries the
 * plugin, while the other user is a plain Smack connection whose chat messages collect in a queue.
 * Call signals are MessageEvent extensions marked with kind "mediacall", plus a type, a call id
 * and, where present, SDP as content. CallActivity turns the state callbacks it gets from
 * CallStateActivityPlugin into strings, so a test waits for one state and then compares the whole
 * sequence. Each test uses its own two accounts, and tearDown disconnects the peer, logs out and
 * destroys the service.
 */
package com.garbenor.extention.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMTestApplication;
import com.garbenor.im.XIMSystem;
import com.garbenor.rtcclient.XBRTCClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Prosody;

/**
 * A call from the app's user to a second user who is a plain XMPP connection of the test: the
 * invite, the answer, the hang-up and the call record go over a real prosody.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IMTestApplication.class)
public class WebRtcCallTest {

	/** The IM service with the call plugin. */
	public static class RtcIMSystem extends XIMSystem {
		@Override
		public void onCreate() {
			// The plugin is registered before XIMSystem's own onCreate runs, so it is already in
			// place during that setup.
			registerPlugin(new WebRtcPlugin());
			super.onCreate();
		}
	}

	/** A call screen that writes down the states. */
	public static class CallActivity extends XBaseActivity implements CallStateActivityPlugin.StateListener {
		final List<String> mStates = new ArrayList<String>();
		WebRtcPlugin.CallInfo mEndInfo;

		@Override
		protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
			super.onInitAttribute(ba);
			// The screen sets no content view; the test watches it only through the state
			// callbacks.
			ba.mSetContentView = false;
		}

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The state plugin is registered after the base onCreate has run.
			registerPlugin(new CallStateActivityPlugin(this));
		}

		public void onCall(String userId) { mStates.add("call " + userId); }
		public void onCalling(String userId) { mStates.add("calling " + userId); }
		public void onCalled(String userId) { mStates.add("called " + userId); }
		public void onCallConnecting() { mStates.add("connecting"); }
		/**
		 * The end info is kept so the tests can check its user, duration and end reason.
		 */
		public void onCallEnd(WebRtcPlugin.CallInfo info) { mStates.add("end"); mEndInfo = info; }
		public void onRandomCallReadyed() { }
	}

	private static Prosody sProsody;

	private ServiceController<RtcIMSystem> mService;
	private XMPPConnection mPeer;

	@BeforeClass
	public static void startProsody() throws Exception{
		sProsody = Prosody.start();
		// Two accounts per test, so the two tests never share users on the shared server.
		for(String user : new String[]{"ra1", "rb1", "ra2", "rb2"}){
			sProsody.createAccount(user, "pw");
		}
		// Host and port that the app's IM connection is expected to use.
		System.setProperty("bfm.im.host", "127.0.0.1");
		System.setProperty("bfm.im.port", String.valueOf(sProsody.getC2sPort()));
		// The outgoing invite's SDP must name this STUN server, as the first test asserts.
		XBRTCClient.setStunServer("stun.example", 3478);
	}

	@AfterClass
	public static void stopProsody(){
		if(sProsody != null){
			sProsody.stop();
		}
	}

	@After
	public void tearDown(){
		// The peer is disconnected, then the app logs out, and only then is the service destroyed.
		if(mPeer != null){
			mPeer.disconnect();
		}
		IMKernel.logout();
		if(mService != null){
			mService.destroy();
		}
	}

	/**
	 * Idles the main looper every 50 ms, for up to 60 seconds, until the state appears; the
	 * failure message lists every state seen so far.
	 */
	private static void waitFor(List<String> states, String state) throws Exception{
		long end = System.currentTimeMillis() + 60000;
		while(!states.contains(state) && System.currentTimeMillis() < end){
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(state + " in " + states, states.contains(state));
	}

	/**
	 * Returns the "event" extension in the jabber:client namespace when it is a MessageEvent whose
	 * kind is "mediacall"; any other message gives null.
	 */
	private static MessageEvent callEvent(Message m){
		Object pe = m.getExtension("event", "jabber:client");
		return pe instanceof MessageEvent && "mediacall".equals(((MessageEvent)pe).mAttris.getAttributeValue("kind"))
				? (MessageEvent)pe : null;
	}

	private static Message next(LinkedBlockingQueue<Message> q) throws Exception{
		// Waits at most ten seconds, and a missing message fails the test right here.
		Message m = q.poll(10, TimeUnit.SECONDS);
		assertNotNull(m);
		return m;
	}

	private void loginApp(String user) throws Exception{
		IMKernel.login(user, "pw");
		mService = Robolectric.buildService(RtcIMSystem.class).create();
		long end = System.currentTimeMillis() + 60000;
		// Polls every 100 ms, for up to 60 seconds, until the service's IM connection is up.
		while(!IMKernel.isIMConnectionAvailable() && System.currentTimeMillis() < end){
			Thread.sleep(100);
		}
		assertTrue(IMKernel.isIMConnectionAvailable());
	}

	/** The other user, a plain XMPP connection; its chat messages go to the queue. */
	private LinkedBlockingQueue<Message> connectPeer(String user) throws Exception{
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", sProsody.getC2sPort(), Prosody.DOMAIN);
		// The peer uses a plain connection without TLS to the local server.
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		mPeer = new XMPPConnection(cc);
		mPeer.connect();
		final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		// The listener is added before login, so chat messages that arrive right after login are
		// already queued.
		mPeer.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The filter lets only chat messages through, so every packet here is a Message.
				received.add((Message)packet);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		mPeer.login(user, "pw", "test");
		return received;
	}

	private void sendSignal(String to,String type,String callId,String sdp){
		// The signal is sent to the user's bare JID at the server's domain.
		Message m = new Message(to + "@" + Prosody.DOMAIN, Message.Type.chat);
		MessageEvent e = new MessageEvent();
		e.mAttris.addAttribute("kind", "mediacall");
		e.mAttris.addAttribute("type", type);
		e.mAttris.addAttribute("callid", callId);
		// An "end" signal is sent without SDP.
		if(sdp != null){
			e.setContent(sdp);
		}
		m.addExtension(e);
		mPeer.sendPacket(m);
	}

	@Test
	public void callIsAnsweredHungUpAndRecorded() throws Exception{
		loginApp("ra1");
		LinkedBlockingQueue<Message> received = connectPeer("rb1");

		// The "id" extra names the callee, so opening the screen starts an outgoing call to rb1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class).putExtra("id", "rb1");
		ActivityController<CallActivity> ac = Robolectric.buildActivity(CallActivity.class, intent).setup();
		CallActivity a = ac.get();
		waitFor(a.mStates, "call rb1");

		// the invite carries the offer with the configured STUN server
		MessageEvent invite = callEvent(next(received));
		assertEquals("invite", invite.mAttris.getAttributeValue("type"));
		// The invite's content is the offer SDP, and its call id is reused in the answer below.
		assertTrue(invite.getContent(), invite.getContent().contains("stun:stun.example:3478"));
		String callId = invite.mAttris.getAttributeValue("callid");

		// The peer accepts with a short answer SDP under the same call id.
		sendSignal("ra1", "accept", callId, "v=0\r\ns=answer\r\n");
		waitFor(a.mStates, "calling rb1");
		// The screen passes through "connecting" between placing the call and speaking.
		assertEquals("[call rb1, connecting, calling rb1]", a.mStates.toString());

		// Sleeping just over a second makes the call last at least 1000 ms.
		Thread.sleep(1100);
		assertTrue(WebRtcPlugin.getInterface().getCurrentSpeakDuration() >= 1000);
		// The hang-up is triggered by running the plugin's terminate event code.
		AndroidEventManager.getInstance().runEvent(WebRtcPlugin.RTC_Terminate);
		waitFor(a.mStates, "end");
		assertEquals("rb1", a.mEndInfo.getUserId());
		assertTrue(a.mEndInfo.getDuration() >= 1000);

		// The peer first receives an "end" signal with the hang-up reason, then the call record.
		MessageEvent bye = callEvent(next(received));
		assertEquals("end", bye.mAttris.getAttributeValue("type"));
		assertEquals(WebRtcPlugin.END_HANGUP, bye.mAttris.getAttributeValue("reason"));
		// then the call record (the message plugins, which give its body type, stay unregistered
		// here: they are static and other tests count them)
		Message record = next(received);
		// The record shows the duration in minutes and seconds; about 1.1 seconds appears as
		// 00:01.
		assertEquals("Voice call 00:01", record.getBody());
		ac.pause().stop().destroy();
	}

	@Test
	public void incomingCallOpensTheScreenAndIsAnswered() throws Exception{
		// Incoming calls are set to open CallActivity.
		WebRtcPlugin.setCalledActivity(CallActivity.class);
		loginApp("ra2");
		LinkedBlockingQueue<Message> received = connectPeer("rb2");
		// The peer calls first, with its own call id "call-1" and an offer SDP.
		sendSignal("ra2", "invite", "call-1", "v=0\r\ns=offer\r\n");

		// the called screen is started; opened without "id" it shows the ringing call
		Intent started = null;
		long end = System.currentTimeMillis() + 60000;
		while(started == null && System.currentTimeMillis() < end){
			ShadowLooper.idleMainLooper();
			// Returns null until the app starts an activity, so the loop keeps idling the main
			// looper until one appears.
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertNotNull(started);
		assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<CallActivity> ac = Robolectric.buildActivity(CallActivity.class, started).setup();
		CallActivity a = ac.get();
		waitFor(a.mStates, "called rb2");

		// Accepting through the event code sends an "accept" signal to the caller with the same
		// call id and an answer SDP.
		AndroidEventManager.getInstance().runEvent(WebRtcPlugin.RTC_Accept);
		MessageEvent accept = callEvent(next(received));
		assertEquals("accept", accept.mAttris.getAttributeValue("type"));
		assertEquals("call-1", accept.mAttris.getAttributeValue("callid"));
		assertTrue(accept.getContent().contains("s=answer"));
		waitFor(a.mStates, "calling rb2");

		// the caller hangs up
		sendSignal("ra2", "end", "call-1", null);
		waitFor(a.mStates, "end");
		assertEquals("[called rb2, connecting, calling rb2, end]", a.mStates.toString());
		// The end reason is recorded as a hang-up.
		assertEquals(WebRtcPlugin.END_HANGUP, a.mEndInfo.getEndReason());
		ac.pause().stop().destroy();
	}
}
