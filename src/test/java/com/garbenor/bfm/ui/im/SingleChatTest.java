/*
 * Drives the one-to-one chat screen end to end under Robolectric. Each test creates two users,
 * opens BFMSingleChatActivity toward one of them and sends a message through the screen's own
 * controls: text, photo, voice, video, gift, location, call, or the info screen's blacklist and
 * clear actions. It waits until the server reports the send, then logs in as the other user and
 * waits for the message to arrive. A user pair from newUser gives the peer id at index 0 and the
 * phone at index 1, which sServer.userByPhone looks users up by. Hooks installed on shared
 * singletons (event listeners, recorded video, location fix) are removed afterwards.
 */
package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.RecentChatTabActivity;
import com.garbenor.bfm.ui.recentchat.BFMTypeRecentChatActivity;
import com.amap.api.location.LocationManagerProxy;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.im.message.location.LocationMessageActivity;
import com.garbenor.bfm.im.message.netcall.NetCallActivity;
import com.garbenor.bfm.im.message.location.SendMyLocationActivity;
import com.garbenor.bfm.im.BFMMessageRecentChatProvider;
import com.garbenor.bfm.im.BFMTypeRecentChat;
import com.garbenor.bfm.im.MessageExtra;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.bfm.ui.user.GiftItemAdapter;
import com.garbenor.bfm.ui.user.SendGiftActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.message.voice.VoiceRecorder;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.bfm.ui.video.XCameraActivity;

import device.camera.VideoRecorder;

/** One-to-one chat between two users. */
public class SingleChatTest extends ImJobTest {

	@Test
	public void strangersTextWithExpressionReachesThePeerGroupedByLevel() throws Exception {
		String[] a = newUser("Alice");
		String[] b = newUser("Bob");
		login(a);
		// The sender is logged in and the peer is b[0], so the message goes from a to b.
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, b[0], "Bob", null);
		// the open chat is told when the send ends, and still shows the message once
		final List<Event> sends = new ArrayList<Event>();
		EventManager.OnEventListener l = new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				sends.add(event);
			}
		};
		AndroidEventManager.getInstance().addEventListener(EventCode.IM_SendMessage, l);
		send(chat, "hi [smile]");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !sends.isEmpty();
			}
		});
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_SendMessage, l);
		List<XMessage> list = shown(chat);
		// Exactly one row, so the send's completion must not add a second copy of the message.
		assertEquals(1, list.size());
		XMessage sent = waitForSent(b[0], list.get(0).getId());
		assertNotNull(sent);
		assertTrue(sent.isSendSuccess());

		// From here b is the session, and messages are read from a[0]'s side.
		login(b);
		XMessage got = waitForMessage(a[0], XMessage.TYPE_TEXT);
		assertNotNull(got);
		assertEquals("hi [smile]", got.getContent());
		// a stranger never answered: his chat goes to the row of his level
		String typeId = BFMMessageRecentChatProvider.getTypeId(((MessageExtra) got.getExtObj()).level_id);
		List<BFMTypeRecentChat> strangers = BFMMessageRecentChatProvider.readTypeRecentChats(typeId);
		assertEquals(1, strangers.size());
		assertEquals(a[0], strangers.get(0).getId());
		// Having no ordinary recent chat for the sender proves the chat sits only under the level
		// row.
		assertEquals(null, RecentChatManager.getInstance().getRecentChat(a[0]));
		// the chat tab shows the level's row with its unread count; it opens the level's list
		RecentChatTabActivity tab = open(RecentChatTabActivity.class, null);
		ListView rows = (ListView) tab.findViewById(R.id.appshell_recentchat_list);
		String level = BFMMessageRecentChatProvider.getTypeName(BFMMessageRecentChatProvider.getLevelId(typeId));
		// The row is found by its shown name, so getTypeName must give exactly the tvName text.
		int row = texts(rows, R.id.tvName).indexOf(level);
		// One message received gives an unread count of "1".
		assertEquals("1", ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.tvUnread)).getText().toString());
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		BFMTypeRecentChatActivity levelList = next(tab, BFMTypeRecentChatActivity.class);
		// The level's list names only the sender, by display name.
		assertEquals(Arrays.asList("Alice"), texts((ListView) levelList.findViewById(R.id.lv), R.id.tvName));
	}

	@Test
	public void cameraPhotoIsUploadedThenReachesTheFriend() throws Exception {
		String[] a = newUser("Ann");
		String[] b = newUser("Ben");
		befriend(a, b);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Ann", null);
		tapPlugin(chat, R.string.photograph);
		takePhoto(chat);
		List<XMessage> list = shown(chat);
		assertEquals(XMessage.TYPE_PHOTO, list.get(list.size() - 1).getType());
		XMessage sent = waitForSent(a[0], list.get(list.size() - 1).getId());
		assertTrue(sent.isSendSuccess());
		// Uploaded files sit under the server prefix with "/bfmapi" removed, so a prefix ending in
		// /bfmapi loses that segment.
		assertTrue(sent.getUrl(), sent.getUrl().startsWith(sServer.getUrlPrefix().replace("/bfmapi", "")));

		login(a);
		XMessage got = waitForMessage(b[0], XMessage.TYPE_PHOTO);
		assertEquals(sent.getUrl(), got.getUrl());
	}

	@Test
	public void pressToTalkVoiceIsUploadedThenReachesTheFriend() throws Exception {
		String[] a = newUser("Vic");
		String[] b = newUser("Val");
		befriend(a, b);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Vic", null);
		XChatEditView edit = (XChatEditView) chat.findViewById(R.id.imui_chatEditView);
		// Switching the input mode from text to voice is what makes btnPressTalk usable.
		chat.findViewById(R.id.btnSwitch).performClick();
		View talk = chat.findViewById(R.id.btnPressTalk);
		// A press at time 0 starts recording, and the release at 1100 stops it.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// the microphone: the recording lands where the recorder writes
		VoiceRecorder mic = ReflectionHelpers.getField(edit, "mVoiceRecorder");
		Files.write(new File(mic.getFilePath()).toPath(), "#!AMR\n voice".getBytes("UTF-8"));
		settle(1100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 1, 1, 0));
		List<XMessage> list = shown(chat);
		assertEquals(XMessage.TYPE_VOICE, list.get(list.size() - 1).getType());
		XMessage sent = waitForSent(a[0], list.get(list.size() - 1).getId());
		assertTrue(sent.isSendSuccess());
		assertEquals("#!AMR\n voice", fetch(sent.getUrl()));

		login(a);
		XMessage got = waitForMessage(b[0], XMessage.TYPE_VOICE);
		assertEquals(sent.getUrl(), got.getUrl());
		// Voice length is read through getVideoSeconds, the same accessor video uses.
		assertTrue(got.getVideoSeconds() >= 1);
	}

	@Test
	public void recordedVideoIsUploadedWithItsThumbnailThenReachesTheFriend() throws Exception {
		String[] a = newUser("Ida");
		String[] b = newUser("Ivo");
		befriend(a, b);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Ida", null);
		tapPlugin(chat, R.string.screen);
		clickSheet(chat, R.string.shoot_video);
		// The video choice starts the camera for a result; that request is opened and answered
		// below.
		ShadowActivity.IntentForResult req = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(XCameraActivity.class.getName(), req.intent.getComponent().getClassName());
		File video = File.createTempFile("chat", ".mp4");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		VideoRecorder.setRecordedVideoForTest(video, 3000);
		try {
			XCameraActivity cam = open(XCameraActivity.class, req.intent);
			// The first tap starts recording and the second one stops it.
			cam.findViewById(R.id.appcircle_xcamera_record).performClick();
			cam.findViewById(R.id.appcircle_xcamera_record).performClick();
			cam.findViewById(R.id.appcircle_xcamera_use).performClick();
			// the device decodes the recorded video: its size, length and middle frame
			DataSource recorded = DataSource.toDataSource((String) ReflectionHelpers.getField(cam, "mVideoPath"));
			ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
			ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
			ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
			// Frame times are in microseconds, so 1500000 is 1.5 s, half of the 3000 ms duration.
			ShadowMediaMetadataRetriever.addFrame(recorded, 1500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
			// Hands the camera's result back to the chat as the system would, which triggers the
			// upload.
			shadowOf(chat).receiveResult(req.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		} finally {
			// Reset in finally so a failing assertion cannot leave the recorded video in place for
			// later tests.
			VideoRecorder.setRecordedVideoForTest(null, 0);
		}
		List<XMessage> list = shown(chat);
		assertEquals(XMessage.TYPE_VIDEO, list.get(list.size() - 1).getType());
		XMessage sent = waitForSent(a[0], list.get(list.size() - 1).getId());
		assertTrue(sent.isSendSuccess());
		String files = sServer.getUrlPrefix().replace("/bfmapi", "");
		assertTrue(sent.getUrl(), sent.getUrl().startsWith(files) && sent.getUrl().endsWith(".mp4"));
		assertTrue(sent.getVideoThumbDownloadUrl(), sent.getVideoThumbDownloadUrl().startsWith(files));

		login(a);
		XMessage got = waitForMessage(b[0], XMessage.TYPE_VIDEO);
		assertEquals(sent.getUrl(), got.getUrl());
		assertEquals(sent.getVideoThumbDownloadUrl(), got.getVideoThumbDownloadUrl());
		assertEquals(3, got.getVideoSeconds());
	}

	/** The text of a file the stand-in server serves. */
	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The "\\A" delimiter makes the whole stream a single token. An empty stream would
			// make next() throw instead of returning "".
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		String[] a = newUser("Amy");
		login(a);
		// Only local display is checked, so the peer id does not have to belong to a registered
		// user.
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, "10", "Nobody", null);
		send(chat, "   ");
		// Whitespace-only input adds no row to the chat.
		assertEquals(0, shown(chat).size());
	}

	@Test
	public void chatInfoBlacklistsThePeerAndClearsTheHistory() throws Exception {
		String[] a = newUser("Amos");
		String[] b = newUser("Bess");
		login(b);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Amos", null);
		send(chat, "before the block");
		// Waiting for the send makes sure there is stored history for the clear step to remove.
		waitForSent(a[0], shown(chat).get(0).getId());
		((View) ReflectionHelpers.getField(chat, "mViewTitleRight")).performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(SingleChatInfoActivity.class.getName(), next.getComponent().getClassName());
		SingleChatInfoActivity info = open(SingleChatInfoActivity.class, next);

		InfoItemAdapter rows = ReflectionHelpers.getField(info, "mInfoItemAdapter");
		// Row 0's toggle blacklists the peer. The row is built on a fresh parent because only its
		// click handler is needed.
		rows.getView(0, null, new FrameLayout(info)).findViewById(R.id.tb).performClick();
		final String peer = a[0];
		// Blacklisting finishes asynchronously, so the check polls before asserting.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BlackListPlugin.getInterface().isInBlackList(peer);
			}
		});
		assertTrue(BlackListPlugin.getInterface().isInBlackList(peer));

		// Item 1 asks to clear the history, and the confirmation dialog's positive button carries
		// it out.
		info.onItemClick(null, rows.getItem(1), null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Reads up to 10 of the peer's stored messages; an empty result means the history
				// is gone.
				return MessageBaseRunner.readMessages(peer, 0, 10).isEmpty();
			}
		});
		assertEquals(0, MessageBaseRunner.readMessages(peer, 0, 10).size());
		// Runs the delete event synchronously and requires success, which also takes the peer back
		// off the blacklist.
		assertTrue(AndroidEventManager.getInstance().runEvent(BlackListPlugin.IM_DeleteBlackList, peer).isSuccess());
	}

	@Test
	public void giftSentInChatReachesThePeer() throws Exception {
		String[] a = newUser("Giver");
		String[] b = newUser("Taker");
		login(a);
		sServer.userByPhone(a[1]).yMoney = 10000;
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, b[0], "Taker", null);
		tapPlugin(chat, R.string.userdetail_send_gift);
		final SendGiftActivity gifts = open(SendGiftActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
		// Gifts load asynchronously, and clicking position 0 needs at least one cell.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((GiftItemAdapter) ReflectionHelpers.getField(gifts, "mGiftItemAdapter")).getCount() > 0;
			}
		});
		gifts.onGridItemClicked(null, null, 0);
		// The gift is only sent once the confirm dialog's OK is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		final long before = 10000;
		final String phone = a[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sServer.userByPhone(phone).yMoney < before;
			}
		});
		assertTrue(sServer.userByPhone(a[1]).yMoney < before);

		login(b);
		XMessage got = waitForMessage(a[0], Constant.XMessage_TYPE_Gift);
		assertNotNull(got);
	}

	@Test
	public void locationFixIsSentToTheFriendAndOpensItsMap() throws Exception {
		String[] a = newUser("Lea");
		String[] b = newUser("Lou");
		befriend(a, b);
		BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Lea", null);
		tapPlugin(chat, R.string.location);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// A fixed location fix at 31.23, 121.47 replaces the device's, and it is cleared in
		// finally.
		LocationManagerProxy.setLocationForTest(31.23, 121.47, "Shanghai");
		try {
			final SendMyLocationActivity map = open(SendMyLocationActivity.class, pick);
			// The title button needs the fix, so the check waits until the map screen holds a
			// location.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ReflectionHelpers.getField(map, "mLocation") != null;
				}
			});
			((View) ReflectionHelpers.getField(map, "mViewTitleRight")).performClick();
			// Delivers the picker's result to the chat, which sends the location message.
			shadowOf(chat).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		} finally {
			LocationManagerProxy.clearLocationForTest();
		}
		List<XMessage> list = shown(chat);
		XMessage sent = waitForSent(a[0], list.get(list.size() - 1).getId());
		assertEquals(XMessage.TYPE_LOCATION, sent.getType());
		assertTrue(sent.isSendSuccess());

		login(a);
		XMessage got = waitForMessage(b[0], XMessage.TYPE_LOCATION);
		// Coordinates are compared with a tolerance of 0.0001 degrees.
		assertEquals(31.23, got.getLat(), 0.0001);
		assertEquals(121.47, got.getLng(), 0.0001);
		// The receiver opens its chat with the sender; clicking the location message must open the
		// map viewer.
		BFMSingleChatActivity peer = open(BFMSingleChatActivity.class, 1, b[0], "Lou", null);
		peer.onViewClicked(got, 0);
		assertEquals(LocationMessageActivity.class.getName(), shadowOf(peer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void netCallToAFriendRingsThenLeavesARecord() throws Exception {
		String[] a = newUser("Cal");
		String[] b = newUser("Cat");
		befriend(a, b);
		final BFMSingleChatActivity chat = open(BFMSingleChatActivity.class, 1, a[0], "Cal", null);
		tapPlugin(chat, R.string.im_chat_send_plugin_netcall);
		Intent next = shadowOf(chat).getNextStartedActivity();
		// The call screen gets the peer through the "id" extra.
		assertEquals(a[0], next.getStringExtra("id"));
		final NetCallActivity call = open(NetCallActivity.class, next);
		final TextView name = (TextView) call.findViewById(R.id.tv_netcall_name);
		// The peer's name fills in asynchronously, and the button checks only mean anything once
		// it shows.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.getText().length() > 0;
			}
		});
		// calling: hang-up shows, the ringing side's accept doesn't
		assertTrue(call.findViewById(R.id.btn_netcall_pickup).isShown());
		assertFalse(call.findViewById(R.id.btn_netcall_accept).isShown());
		// Tapping the shown button ends the call, and the screen finishes.
		call.findViewById(R.id.btn_netcall_pickup).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return call.isFinishing();
			}
		});
		assertTrue(call.isFinishing());
		// the record shows in the chat the call was made from
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !shown(chat).isEmpty();
			}
		});
		// Exactly one record, and it is of the call type.
		assertEquals(1, shown(chat).size());
		assertEquals(Constant.XMessage_TYPE_NETCALL, shown(chat).get(0).getType());

		login(a);
		// The callee also receives the call record from b[0].
		XMessage record = waitForMessage(b[0], Constant.XMessage_TYPE_NETCALL);
		assertNotNull(record);
	}
}
