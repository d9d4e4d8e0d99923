/*
 * Drives the address book and group chat screens end to end under Robolectric. groupOfFriends
 * befriends two users, checks the friend in a checking address book and captures the group chat
 * intent that book starts. The tests then open that chat to send text, rename, mute and quit. The
 * list tests find rows by class and id with row, tap them through tap and remove them with
 * swipeAway, polling each time for the asynchronous IM state to settle. Each test makes its own
 * users with newUser, so no group or friend carries from one test to another.
 */
package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.user.UserRemarkManager;
import com.garbenor.core.IDObject;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;

/** The address book: browsing it, and the IM group chat started there, renamed, muted and left on its info screen. */
public class GroupChatTest extends ImJobTest {

	/**
	 * Opened with "ischeck", the book lets onItemClick mark contacts and btnOK act on the marked
	 * ones, as groupOfFriends and noGroupWithoutCheckedMembers use it.
	 */
	private BFMAddressBooksActivity openCheckingAddressBook() {
		return open(BFMAddressBooksActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				BFMAddressBooksActivity.class).putExtra("ischeck", true));
	}

	/** a and b become friends and b checks a in the address book: returns the group chat it opens. */
	private Intent groupOfFriends(String[] a, String[] b) throws Exception {
		befriend(a, b);
		BFMAddressBooksActivity book = openCheckingAddressBook();
		// The loop leaves friend as the last contact getAllContact returns, and the assert below
		// requires that contact to be a.
		IMContact friend = null;
		for (IMContact c : IMKernel.getInstance().getAllContact()) {
			friend = c;
		}
		assertEquals(a[0], friend.getId());
		// The contact object goes straight in where a view would go, so no list row has to be
		// built before btnOK acts on it.
		book.onItemClick(null, friend, null);
		book.findViewById(R.id.btnOK).performClick();
		// The intent the book starts must target BFMGroupChatActivity, and its "id" extra is the
		// group id the tests read.
		Intent next = waitForStarted(book);
		assertEquals(BFMGroupChatActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void groupMadeFromTheAddressBookCarriesText() throws Exception {
		String[] a = newUser("Ada");
		String[] b = newUser("Bo");
		Intent next = groupOfFriends(a, b);
		String groupId = next.getStringExtra("id");
		BFMGroupChatActivity chat = open(BFMGroupChatActivity.class, next);
		// b, whose book made the group, sends in it; sendAndReceive logs a in and returns a's
		// copy, whose sender must be b.
		assertEquals(b[0], sendAndReceive(chat, groupId, "hello group", a).getUserId());
	}

	@Test
	public void renamedGroupIsRenamedForTheOtherMemberAndQuitLeavesIt() throws Exception {
		String[] a = newUser("Ida");
		String[] b = newUser("Ike");
		Intent next = groupOfFriends(a, b);
		final String groupId = next.getStringExtra("id");
		final BFMGroupChatActivity chat = open(BFMGroupChatActivity.class, next);
		((View) ReflectionHelpers.getField(chat, "mViewTitleRight")).performClick();
		// The info screen is opened from the captured intent, so info and chat both stay alive for
		// the rename and quit checks that follow.
		final GroupChatInfoActivity info = open(GroupChatInfoActivity.class, shadowOf(chat).getNextStartedActivity());
		// In mInfoItemAdapter, position 0 opens the name editor and position 2 holds the toggle
		// tb.
		InfoItemAdapter rows = ReflectionHelpers.getField(info, "mInfoItemAdapter");
		// muted: the group's messages make no sound
		rows.getView(2, null, new FrameLayout(info)).findViewById(R.id.tb).performClick();
		assertFalse(IMConfigManager.getInstance().isMessageSoundNotify(groupId));

		// Row 0 starts the name editor for a result.
		info.onItemClick(null, rows.getItem(0), null);
		Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
		EditGroupNameActivity name = open(EditGroupNameActivity.class, edit);
		type(name, R.id.et, "Night owls");
		((View) ReflectionHelpers.getField(name, "mViewTitleRight")).performClick();
		// The two screens were opened separately, so the name screen's result code and intent are
		// handed to info by hand.
		shadowOf(info).receiveResult(edit, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		// The chat title changes asynchronously, so the poll waits for it, and then the kernel's
		// group must carry the new name too.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Night owls".equals(chat.getTextViewTitle().getText().toString());
			}
		});
		assertEquals("Night owls", chat.getTextViewTitle().getText().toString());
		assertEquals("Night owls", IMKernel.getInstance().getGroup(groupId).getName());

		// Quitting needs a yes in the dialog; afterwards both screens must finish and the kernel
		// must no longer hold the group.
		info.findViewById(R.id.viewBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return info.isFinishing() && chat.isFinishing();
			}
		});
		assertTrue(info.isFinishing() && chat.isFinishing());
		assertNull(IMKernel.getInstance().getGroup(groupId));

		// a, the member left, logs in and polls until the kernel loads the group, which keeps the
		// new name and lists a alone, since b has quit.
		login(a);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().getGroup(groupId) != null;
			}
		});
		IMGroup g = IMKernel.getInstance().getGroup(groupId);
		assertEquals("Night owls", g.getName());
		assertEquals(Collections.singletonList(new IMContact(a[0], null)), g.getMembers());
	}

	@Test
	public void emptyGroupNameIsRefused() throws Exception {
		// The name editor is opened directly with only "data" and "title" extras, so no group is
		// involved.
		EditGroupNameActivity name = open(EditGroupNameActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				EditGroupNameActivity.class).putExtra("data", "Old").putExtra("title", "Name"));
		// Two spaces count as an empty name: the screen stays open and shows the empty-name toast
		// instead of finishing.
		type(name, R.id.et, "  ");
		((View) ReflectionHelpers.getField(name, "mViewTitleRight")).performClick();
		assertFalse(name.isFinishing());
		assertEquals(name.getString(R.string.toast_groupname_empty), ShadowToast.getTextOfLatestToast());
	}

	/** The list position of the first row of the class (with the id when not null), or -1. */
	private static int row(ListView lv, Class<?> c, String id) {
		// Matching uses exact class equality, so subclasses of c are skipped, and when an id is
		// given the item is cast to IDObject. Null items are passed over.
		for (int i = 0; i < lv.getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			if (item != null && item.getClass() == c && (id == null || id.equals(((IDObject) item).getId()))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row and returns the class name of the screen it opens. */
	private static String tap(BFMAddressBooksActivity book, ListView lv, int pos) {
		// The row view comes from the adapter, and the position doubles as the item id.
		// getNextStartedActivity then takes the intent this tap started.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return shadowOf(book).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void addressBookListsTheRemarkedFriendGroupAndQzAndOpensThem() throws Exception {
		String[] a = newUser("Abe");
		String[] b = newUser("Bea");
		// After this, a and b are friends with a group, and joinShowQz adds a discussion, so the
		// book has contact, group and qz rows.
		String groupId = groupOfFriends(a, b).getStringExtra("id");
		joinShowQz();
		final String friend = a[0];
		UserRemarkManager.getInstance().setRemark(friend, "Uncle Abe");
		// With "has_title" instead of "ischeck", tapping a row starts a screen, which tap checks
		// below.
		final BFMAddressBooksActivity book = open(BFMAddressBooksActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), BFMAddressBooksActivity.class).putExtra("has_title", true));
		final ListView lv = book.getListView();
		// The list fills asynchronously, so the wait runs until the qz row is present and the
		// remark is stored. Only then does the contact row render as "Uncle Abe".
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(lv, BFMQzGroup.class, null) >= 0 && "Uncle Abe".equals(UserRemarkManager.getInstance().getRemark(friend));
			}
		});
		int contact = row(lv, IMContact.class, friend);
		View v = lv.getAdapter().getView(contact, null, lv);
		assertEquals("Uncle Abe", ((TextView) v.findViewById(R.id.tvName)).getText().toString());
		// A contact row opens the user's detail screen, and a group row opens the group chat.
		assertEquals(UserDetailActivity.class.getName(), tap(book, lv, contact));
		assertEquals(BFMGroupChatActivity.class.getName(), tap(book, lv, row(lv, IMGroup.class, groupId)));
		int qz = row(lv, BFMQzGroup.class, null);
		lv.performItemClick(lv.getAdapter().getView(qz, null, lv), qz, qz);
		// the qz chat opens and asks for the qz list too; the address book under it stays usable
		final BFMDiscusionChatActivity chat = next(book, BFMDiscusionChatActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ReflectionHelpers.getField(chat, "mQzName") != null;
			}
		});
		// Once the qz chat has set mQzName, the qz row must still sit at the same position in the
		// book's list.
		assertEquals(qz, row(lv, BFMQzGroup.class, null));

		// swiped away: the qz is quit at once, the group and the friend after a yes
		swipeAway(lv, BFMQzGroup.class, null);
		swipeAway(lv, IMGroup.class, groupId);
		swipeAway(lv, IMContact.class, friend);
		// Deleting the friend row ends the friendship, and deleting the group row drops the group
		// from the kernel.
		assertFalse(IMKernel.getInstance().isFriend(friend));
		assertNull(IMKernel.getInstance().getGroup(groupId));
	}

	/** Taps the delete view of the swiped row, says yes when asked, and waits for the row to go. */
	private static void swipeAway(final ListView lv, final Class<?> c, final String id) throws Exception {
		// The delete view is tapped on a freshly built row view. Qz rows go at once, while the
		// other rows raise a dialog whose positive button confirms.
		lv.getAdapter().getView(row(lv, c, id), null, lv).findViewById(R.id.viewDelete).performClick();
		if (c != BFMQzGroup.class) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Removal is asynchronous, so row is polled until it returns -1.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(lv, c, id) < 0;
			}
		});
		assertEquals(-1, row(lv, c, id));
	}

	@Test
	public void noGroupWithoutCheckedMembers() throws Exception {
		// A fresh user with no friends has nothing to mark, so OK must start no screen and create
		// no group.
		login(newUser("Solo"));
		BFMAddressBooksActivity book = openCheckingAddressBook();
		book.findViewById(R.id.btnOK).performClick();
		assertEquals(null, shadowOf(book).getNextStartedActivity());
		assertEquals(0, IMKernel.getInstance().getAllGroup().size());
	}
}
