/*
 * Tests the address book screen against a real XMPP server and an HTTP server whose SMS-code login
 * creates each user's IM account. Friendship needs the two users to take turns logging in, because
 * each request or confirm waits on the server until its recipient is online. Fixed sleeps give the
 * held packets time to arrive. One test checks the list order, a tap and the search. The other
 * opens the screen in pick mode for a group, adds a user, and checks that the new member gets a
 * group message.
 */
package com.garbenor.im.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMTestApplication;
import com.garbenor.im.ProsodyTestBase;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.ui.ActivityType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The address book against a real prosody and the stand-in group service: two users become
 * friends (one user logged in at a time, as in IMCoreTest) and one makes a group with the other;
 * the address book lists the group and the friend. Opened for a group, it adds the checked users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IMTestApplication.class)
public class AddressBooksTest extends ProsodyTestBase {

	private static StubServer sServer;

	private ActivityController<AddressBooksActivity> mActivity;

	@BeforeClass
	public static void startServers() throws Exception{
		// No accounts are made here; each user is created through the HTTP server instead.
		startProsody();
		sServer = StubServer.start(0, sProsody);
	}

	/** Runs before the base's stopProsody. */
	@AfterClass
	public static void stopServer(){
		if(sServer != null){
			sServer.stop();
		}
	}

	/** Runs before the base's logoutIM. */
	@After
	public void closeScreen(){
		if(mActivity != null){
			mActivity.pause().stop().destroy();
		}
	}

	/** Signs a new user in with an SMS code on the stand-in server (its IM account is made there). */
	private static String[] newUser(String phone) throws Exception{
		get("/start/getcode?type=0&phone=" + phone);
		// The server helper returns the code it issued to that phone, so no SMS is read; the reply
		// carries the id and password for the IM login.
		JSONObject data = get("/start/codelogin?account=" + phone + "&code=" + StubServer.smsCode(phone));
		return new String[]{data.getString("id"), data.getString("pwd")};
	}

	/**
	 * Reads the whole body as one token, since \A matches only at the start. An empty body becomes
	 * {}, and its missing ret makes getInt throw. Any ret other than 0 fails with the body as the
	 * message. Returns the data object, or null if it is absent.
	 */
	private static JSONObject get(String path) throws Exception{
		HttpURLConnection c = (HttpURLConnection)new URL(sServer.getUrlPrefix() + path).openConnection();
		Scanner sc = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		JSONObject jo = new JSONObject(sc.hasNext() ? sc.next() : "{}");
		sc.close();
		assertEquals(jo.toString(), 0, jo.getInt("ret"));
		return jo.optJSONObject("data");
	}

	private void login(String[] user) throws Exception{
		login(user[0], user[1]);
	}

	/**
	 * Contacts are compared with a contact made from the id alone, so the match rests on how
	 * IMContact.equals treats the name.
	 */
	private static boolean waitForFriend(String id) throws Exception{
		long end = System.currentTimeMillis() + 60000;
		while(System.currentTimeMillis() < end){
			if(IMKernel.getInstance().getAllContact().contains(new IMContact(id, null))){
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void addressBookListsGroupAndFriend() throws Exception{
		AndroidEventManager em = AndroidEventManager.getInstance();
		String[] a = newUser("13800000001");
		String[] b = newUser("13800000002");
		login(a);
		assertTrue(em.runEvent(EventCode.IM_AddFriendVerify, b[0], "hello").isSuccess());
		login(b);
		// Gives the held request a second to arrive after login before b confirms.
		Thread.sleep(1000);
		assertTrue(em.runEvent(EventCode.IM_AddFriendConfirm, a[0]).isSuccess());
		// a takes b's subscription and the confirm; then b has a as a friend
		login(a);
		// a stays online for two seconds to take in and answer the held packets.
		Thread.sleep(2000);
		login(b);
		assertTrue(waitForFriend(a[0]));
		// b makes the group Pair with a as the other member.
		assertTrue(em.runEvent(EventCode.IM_CreateGroupChat, "Pair", Collections.singletonList(new IMContact(a[0], null))).isSuccess());

		mActivity = Robolectric.buildActivity(AddressBooksActivity.class).setup();
		ShadowLooper.idleMainLooper();
		ListView lv = mActivity.get().getListView();
		int row = -1;
		int groupRow = -1;
		// Finds the rows of friend a and of group Pair among all list items.
		for(int i = 0; i < lv.getCount(); ++i){
			Object item = lv.getItemAtPosition(i);
			if(new IMContact(a[0], null).equals(item)){
				row = i;
			}else if(item instanceof IMGroup && "Pair".equals(((IMGroup)item).getName())){
				groupRow = i;
			}
		}
		assertTrue("friend listed", row >= 0);
		// the groups stand above the friends
		assertTrue("group listed first", groupRow >= 0 && groupRow < row);
		// Builds the friend row's view straight from the adapter with a fresh parent.
		View v = lv.getAdapter().getView(row, null, new FrameLayout(mActivity.get()));
		TextView name = (TextView)v.findViewById(R.id.tvName);
		assertNotNull(name);
		String shown = name.getText().toString();
		// a is b's only friend, so it is the contact adapter's first item.
		assertEquals(mActivity.get().mContactAdapter.getItemName(0), shown);

		// a tap opens the single chat with the friend
		ActivityType.registerActivityClassName(1, "com.example.SingleChat");
		lv.performItemClick(v, row, row);
		Intent chat = shadowOf(mActivity.get()).getNextStartedActivity();
		assertEquals("com.example.SingleChat", chat.getComponent().getClassName());
		assertEquals(a[0], chat.getStringExtra("id"));

		// the search keeps only matching names
		mActivity.get().mEditText.setText("zz");
		// zz matches no name, so nothing is left.
		assertEquals(0, mActivity.get().mLetterSortAdapter.getCount());
		// The friend's full shown name matches at least its own entry.
		mActivity.get().mEditText.setText(shown);
		assertTrue(mActivity.get().mLetterSortAdapter.getCount() > 0);
	}

	@Test
	public void addedMemberGetsTheGroupsMessages() throws Exception{
		AndroidEventManager em = AndroidEventManager.getInstance();
		String[] a = newUser("13800000003");
		String[] b = newUser("13800000004");
		String[] c = newUser("13800000005");
		login(a);
		// a makes the group Trio with b; the group id is the event's first return value.
		Event create = em.runEvent(EventCode.IM_CreateGroupChat, "Trio", Collections.singletonList(new IMContact(b[0], null)));
		String gid = (String)create.getReturnParamAtIndex(0);

		// the address book opened for the group adds the checked user and goes back to the group chat
		ActivityType.registerActivityClassName(2, "com.example.GroupChat");
		// ischeck opens the address book in pick mode for the group with that id.
		Intent open = new Intent().putExtra("id", gid).putExtra("ischeck", true);
		mActivity = Robolectric.buildActivity(AddressBooksActivity.class, open).setup();
		mActivity.get().checkItem(new IMContact(c[0], null));
		mActivity.get().findViewById(R.id.btnOK).performClick();
		long end = System.currentTimeMillis() + 60000;
		// Idles the main looper until the screen finishes or 60 seconds pass.
		while(!mActivity.get().isFinishing() && System.currentTimeMillis() < end){
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("added", mActivity.get().isFinishing());
		// The next screen started is the group chat, given the group id.
		assertEquals(gid, shadowOf(mActivity.get()).getNextStartedActivity().getStringExtra("id"));
		assertTrue(IMKernel.getInstance().getGroup(gid).getMembers().contains(new IMContact(c[0], null)));

		// a sends a group text while c is offline. Once c logs in, it should find the text stored
		// under the group id with a as sender.
		XMessage xm = new XMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		xm.setFromType(XMessage.FROMTYPE_GROUP);
		xm.setFromSelf(true);
		xm.setGroupId(gid);
		xm.setContent("welcome c");
		xm.setSendTime(System.currentTimeMillis());
		em.runEvent(EventCode.DB_SaveMessage, xm);
		assertTrue(em.runEvent(EventCode.IM_SendMessage, xm).isSuccess());
		login(c);
		end = System.currentTimeMillis() + 60000;
		boolean received = false;
		while(!received && System.currentTimeMillis() < end){
			for(XMessage m : MessageBaseRunner.readMessages(gid, 0, 20)){
				received |= "welcome c".equals(m.getContent()) && a[0].equals(m.getUserId());
			}
			Thread.sleep(100);
		}
		assertTrue(received);
	}
}
