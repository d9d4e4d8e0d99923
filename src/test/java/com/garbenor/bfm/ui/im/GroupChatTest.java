package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.garbenor.bfm.R;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;

/** IM group chat started from the address book (jobs 44, 47). */
public class GroupChatTest extends ImJobTest {

	private BFMAddressBooksActivity openCheckingAddressBook() {
		return open(BFMAddressBooksActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				BFMAddressBooksActivity.class).putExtra("ischeck", true));
	}

	@Test
	public void groupMadeFromTheAddressBookCarriesText() throws Exception {
		String[] a = newUser("Ada");
		String[] b = newUser("Bo");
		befriend(a, b);
		BFMAddressBooksActivity book = openCheckingAddressBook();
		IMContact friend = null;
		for (IMContact c : IMKernel.getInstance().getAllContact()) {
			friend = c;
		}
		assertEquals(a[0], friend.getId());
		book.onItemClick(null, friend, null);
		book.findViewById(R.id.btnOK).performClick();
		final BFMAddressBooksActivity shown = book;
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(shown).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(BFMGroupChatActivity.class.getName(), next[0].getComponent().getClassName());
		String groupId = next[0].getStringExtra("id");
		BFMGroupChatActivity chat = open(BFMGroupChatActivity.class, next[0]);
		send(chat, "hello group");
		XMessage sent = waitForSent(groupId, shown(chat).get(shown(chat).size() - 1).getId());
		assertTrue(sent.isSendSuccess());

		login(a);
		XMessage got = waitForMessage(groupId, XMessage.TYPE_TEXT);
		assertEquals("hello group", got.getContent());
		assertEquals(b[0], got.getUserId());
	}

	@Test
	public void noGroupWithoutCheckedMembers() throws Exception {
		login(newUser("Solo"));
		BFMAddressBooksActivity book = openCheckingAddressBook();
		book.findViewById(R.id.btnOK).performClick();
		assertEquals(null, shadowOf(book).getNextStartedActivity());
		assertEquals(0, IMKernel.getInstance().getAllGroup().size());
	}
}
