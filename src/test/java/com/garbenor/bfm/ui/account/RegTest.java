package com.garbenor.bfm.ui.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.garbenor.bfm.AppTest;
import com.garbenor.im.IMKernel;

import stubserver.Store;

/** J13 register (RegActivity, then FillBaseInfoActivity). */
public class RegTest extends AppTest {

	@Test
	public void registerWithCodeThenFillBaseInfoLogsIn() throws Exception {
		String[] u = registerUser();
		String id = loginAs(u[1], u[2]);
		assertEquals(u[0], id);
		Store.User held = sServer.userByPhone(u[1]);
		assertEquals(id, held.id);
		assertEquals("1", held.sex);
		assertEquals("Shanghai", held.city);
		assertEquals(id, IMKernel.getLocalUser());
	}
}
