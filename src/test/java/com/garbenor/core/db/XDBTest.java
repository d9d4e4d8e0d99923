/*
 * Stores BFMTypeRecentChat objects through XDB in Robolectric's application context and reads them
 * back. XDB.init is given the context, setUserId selects whose database later calls use, and
 * getInstance returns the store. The first test covers replacing a row by id, reading by id or by
 * table name with a WHERE clause, and a cursor query with a sum. The second test shows that rows
 * written under one user are invisible to another and that a table can be cleared.
 */
package com.garbenor.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.garbenor.bfm.im.BFMTypeRecentChat;

@RunWith(RobolectricTestRunner.class)
public class XDBTest {

	/**
	 * Builds a chat with the given id, type and unread count; the name is always "name " followed
	 * by the id.
	 */
	private static BFMTypeRecentChat chat(String id, String typeId, int unread){
		BFMTypeRecentChat rc = new BFMTypeRecentChat(id);
		rc.mTypeId = typeId;
		rc.mName = "name " + id;
		rc.mUnreadCount = unread;
		return rc;
	}

	@Test
	public void roundTripWithWhereOnExtField() {
		XDB.init(RuntimeEnvironment.getApplication());
		XDB.setUserId("alice");
		XDB db = XDB.getInstance();
		db.updateOrInsert(chat("a", "t1", 2), true);
		db.updateOrInsert(chat("b", "t1", 3), true);
		db.updateOrInsert(chat("c", "t2", 5), true);
		// Writing id "b" again replaces the earlier row, so three rows remain and b has 4 unread,
		// not 3.
		db.updateOrInsert(chat("b", "t1", 4), true);

		BFMTypeRecentChat b = db.readById("b", BFMTypeRecentChat.class, true);
		assertEquals("name b", b.mName);
		assertEquals(4, b.mUnreadCount);
		assertEquals(3, db.readAll(BFMTypeRecentChat.class, true).size());

		// The table used by the class-based calls is named after the class with dots turned into
		// underscores; the string overloads below use that name.
		String table = BFMTypeRecentChat.class.getName().replace('.', '_');
		List<BFMTypeRecentChat> t1 = db.readAll(table, "mTypeId='t1'", true);
		assertEquals(2, t1.size());
		// Sum of unread counts over type t1: a's 2 plus b's 4 gives 6, because b's first value of
		// 3 was replaced.
		Cursor c = db.readCursor(new XDB.ReadConfig(BFMTypeRecentChat.class)
				.setColumns(new String[]{"sum(mUnreadCount*1)"}).setWhere("mTypeId='t1'"));
		c.moveToFirst();
		assertEquals(6, c.getInt(0));
		c.close();

		db.delete("a", BFMTypeRecentChat.class, true);
		assertNull(db.readById("a", BFMTypeRecentChat.class, true));
		// Only b is left under t1 after a is deleted.
		assertEquals(1, db.readAll(table, "mTypeId='t1'", true).size());
	}

	@Test
	public void eachUserHasOwnDatabase() {
		XDB.init(RuntimeEnvironment.getApplication());
		// The instance is taken before any user is set, and the later user switches still apply to
		// it.
		XDB db = XDB.getInstance();
		XDB.setUserId("alice");
		db.updateOrInsert("NAMED_TABLE", chat("x", "t", 1));
		XDB.setUserId("bob");
		// Bob's database has no rows in this table, so alice's write did not reach it.
		assertEquals(0, db.readAll("NAMED_TABLE", true).size());
		XDB.setUserId("alice");
		List<BFMTypeRecentChat> all = db.readAll("NAMED_TABLE", true);
		assertEquals(1, all.size());
		assertNotNull(all.get(0));
		// deleteAll empties the named table for the current user, alice.
		db.deleteAll("NAMED_TABLE", true);
		assertEquals(0, db.readAll("NAMED_TABLE", true).size());
	}
}
