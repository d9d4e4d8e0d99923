/*
 * Drives the chat activity under Robolectric against a real XMPP server and an HTTP server that
 * takes uploads, whose URL prefix is set as bfm.server.url. A chat opens through an intent
 * carrying the chat id and the title name. Tests read what the screen's adapter holds, leaving out
 * time markers. Sending tests poll the sender's store until the message is marked sent, close the
 * screen, and log the recipient in to find what the server held for it.
 */
package com.garbenor.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.im.ProsodyTestBase;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The chat screen against a real prosody (users log in one after the other, as in IMCoreTest)
 * and the stand-in server for uploads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChatTestApplication.class)
public class ChatScreenTest extends ProsodyTestBase {

	private static StubServer	sServer;

	/**
	 * Kept so closeChat can tear down the last screen. A test that closes the screen itself sets
	 * this to null first, so the screen is not destroyed twice.
	 */
	private ActivityController<? extends ChatActivity> mActivity;

	@BeforeClass
	public static void startServers() throws Exception{
		startProsody("ui1", "ui2", "ui3", "ui4", "ui5");
		sServer = StubServer.start(0, sProsody);
		System.setProperty("bfm.server.url", sServer.getUrlPrefix());
	}

	/** Runs before the base's stopProsody. */
	@AfterClass
	public static void stopServer(){
		if(sServer != null){
			sServer.stop();
		}
		// Cleared so the upload URL does not carry over into later test classes.
		System.clearProperty("bfm.server.url");
	}

	/** Runs before the base's logoutIM. */
	@After
	public void closeChat(){
		if(mActivity != null){
			mActivity.pause().stop().destroy();
		}
	}

	private SingleChatActivity openChat(String id,String name){
		return openChat(SingleChatActivity.class, id, name);
	}

	private <T extends ChatActivity> T openChat(Class<T> c,String id,String name){
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		// setup runs the activity through create, start and resume, so the page test can read the
		// shown messages as soon as it returns.
		ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
		mActivity = ac;
		return ac.get();
	}

	/**
	 * Items that TimeViewProvider counts as time markers are dropped, so counts and positions
	 * refer only to real messages.
	 */
	private static List<XMessage> shownMessages(ChatActivity a){
		List<XMessage> list = new ArrayList<XMessage>();
		for(XMessage m : a.mMessageAdapter.getAllItem()){
			if(!TimeViewProvider.isTimeMessage(m)){
				list.add(m);
			}
		}
		return list;
	}

	/** Waits, running the main looper, until the stored message of the chat is sent (or failed). */
	private static XMessage waitForSent(String chatId,String msgId) throws Exception{
		long end = System.currentTimeMillis() + 60000;
		while(System.currentTimeMillis() < end){
			// Runs the tasks queued on the main looper before each check, so steps the upload and
			// send post to the main thread can go on.
			ShadowLooper.idleMainLooper();
			for(XMessage xm : MessageBaseRunner.readMessages(chatId, 0, 50)){
				// isSended also holds after a failed send, so callers check the success flags
				// themselves.
				if(xm.getId().equals(msgId) && xm.isSended()){
					return xm;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Returns the first of up to 50 stored messages of the chat that has the given type, or null
	 * after 60 seconds.
	 */
	private static XMessage waitForMessage(String chatId,int type) throws Exception{
		long end = System.currentTimeMillis() + 60000;
		while(System.currentTimeMillis() < end){
			for(XMessage xm : MessageBaseRunner.readMessages(chatId, 0, 50)){
				if(xm.getType() == type){
					return xm;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void chatScreenShowsStoredMessagesPageByPage() throws Exception{
		login("ui1");
		// Twenty messages, starting one hour back and one second apart, so their order is fixed by
		// send time.
		long t = System.currentTimeMillis() - 3600000;
		for(int i = 0; i < 20; ++i){
			XMessage xm = new XMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
			xm.setUserId("someone");
			xm.setUserName("Someone");
			xm.setContent("stored " + i);
			xm.setSendTime(t + i * 1000);
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, xm);
		}
		SingleChatActivity a = openChat("someone", "Someone");
		assertEquals("Someone", a.getTextViewTitle().getText().toString());
		List<XMessage> shown = shownMessages(a);
		// With 20 stored, the first page shows stored 5 to stored 19, which is 15 messages, the
		// newest ones.
		assertEquals(ChatActivity.PAGE_SIZE, shown.size());
		assertEquals("stored 5", shown.get(0).getContent());
		assertEquals("stored 19", shown.get(shown.size() - 1).getContent());
		// the list draws them with the text provider
		a.mListView.measure(0, 0);
		// The header stays while older messages remain to be loaded.
		assertTrue(a.mListView.hasHeaderView());

		// Pulling down loads the older five, and once all 20 are shown the header goes away.
		a.mListView.startPullDown();
		shown = shownMessages(a);
		assertEquals(20, shown.size());
		assertEquals("stored 0", shown.get(0).getContent());
		assertFalse(a.mListView.hasHeaderView());
	}

	@Test
	public void chosenPhotoIsUploadedThenSent() throws Exception{
		login("ui4");
		SingleChatActivity a = openChat("ui1", "ui1");
		// An 8 by 8 JPEG in the cache dir serves as the picked photo.
		File pic = new File(a.getCacheDir(), "chosen.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", pic);

		// The album plugin starts a GET_CONTENT chooser for a result; the reply hands back the
		// file URI as if the user had picked it.
		a.onSendPlugin(new TypeSendPlugin("Picture", 0, TypeSendPlugin.TYPE_ALBUM));
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));

		List<XMessage> shown = shownMessages(a);
		// The photo message is shown at once, before its upload ends.
		assertEquals(1, shown.size());
		assertEquals(XMessage.TYPE_PHOTO, shown.get(0).getType());
		XMessage sent = waitForSent("ui1", shown.get(0).getId());
		assertNotNull(sent);
		assertTrue(sent.isUploadSuccess());
		assertTrue(sent.isSendSuccess());
		// The uploaded file's URL must begin with the server prefix, after the regex removes a
		// trailing /bfmapi.
		assertTrue(sent.getUrl(), sent.getUrl().startsWith(sServer.getUrlPrefix().replaceAll("/bfmapi$", "")));

		// The screen is closed before switching user and set to null so closeChat skips it.
		mActivity.pause().stop().destroy();
		mActivity = null;
		login("ui1");
		XMessage received = waitForMessage("ui4", XMessage.TYPE_PHOTO);
		assertNotNull(received);
		assertEquals(sent.getUrl(), received.getUrl());
	}

	@Test
	public void recordedVoiceIsUploadedThenSent() throws Exception{
		login("ui5");
		SingleChatActivity a = openChat("ui2", "ui2");
		// the press-to-talk button hands the recorded file to the screen like this
		File voice = new File(a.getCacheDir(), "recorded.amr");
		FileOutputStream fos = new FileOutputStream(voice);
		// Writes just the six-byte AMR header as the file content.
		fos.write("#!AMR\n".getBytes("US-ASCII"));
		fos.close();
		// Three seconds is the recorded length; on the receiving side it arrives in the field read
		// by getVideoSeconds.
		a.onSendVoice(voice.getAbsolutePath(), 3);

		List<XMessage> shown = shownMessages(a);
		assertEquals(1, shown.size());
		XMessage sent = waitForSent("ui2", shown.get(0).getId());
		assertNotNull(sent);
		assertTrue(sent.isSendSuccess());
		assertNotNull(sent.getUrl());

		mActivity.pause().stop().destroy();
		mActivity = null;
		login("ui2");
		XMessage received = waitForMessage("ui5", XMessage.TYPE_VOICE);
		assertNotNull(received);
		assertEquals(sent.getUrl(), received.getUrl());
		assertEquals(3, received.getVideoSeconds());
	}
}
