package com.garbenor.im.ui.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMTestApplication;
import com.garbenor.im.XIMSystem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Prosody;

/**
 * The address book against a real prosody: two users become friends (one user logged in at a
 * time, as in IMCoreTest), then the address book of one lists the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IMTestApplication.class)
public class AddressBooksTest {

	private static Prosody sProsody;

	private ServiceController<XIMSystem> mService;
	private ActivityController<AddressBooksActivity> mActivity;

	@BeforeClass
	public static void startProsody() throws Exception{
		sProsody = Prosody.start();
		sProsody.createAccount("fa1", "pw");
		sProsody.createAccount("fb1", "pw");
		System.setProperty("bfm.im.host", "127.0.0.1");
		System.setProperty("bfm.im.port", String.valueOf(sProsody.getC2sPort()));
	}

	@AfterClass
	public static void stopProsody(){
		if(sProsody != null){
			sProsody.stop();
		}
	}

	@After
	public void tearDown(){
		if(mActivity != null){
			mActivity.pause().stop().destroy();
		}
		IMKernel.logout();
		if(mService != null){
			mService.destroy();
		}
	}

	private void login(String user) throws Exception{
		IMKernel.logout();
		IMKernel.login(user, "pw");
		if(mService == null){
			mService = Robolectric.buildService(XIMSystem.class).create();
		}
		long end = System.currentTimeMillis() + 15000;
		while(!IMKernel.isIMConnectionAvailable() && System.currentTimeMillis() < end){
			Thread.sleep(100);
		}
		assertTrue("login " + user, IMKernel.isIMConnectionAvailable());
	}

	private static boolean waitForFriend(String id) throws Exception{
		long end = System.currentTimeMillis() + 10000;
		while(System.currentTimeMillis() < end){
			if(IMKernel.getInstance().getAllContact().contains(new IMContact(id, null))){
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void addressBookListsTheFriend() throws Exception{
		AndroidEventManager em = AndroidEventManager.getInstance();
		login("fa1");
		assertTrue(em.runEvent(EventCode.IM_AddFriendVerify, "fb1", "I am fa1").isSuccess());
		login("fb1");
		Thread.sleep(1000);
		assertTrue(em.runEvent(EventCode.IM_AddFriendConfirm, "fa1").isSuccess());
		// fa1 takes fb1's subscription and the confirm; then fb1 has fa1 as a friend
		login("fa1");
		Thread.sleep(2000);
		login("fb1");
		assertTrue(waitForFriend("fa1"));

		mActivity = Robolectric.buildActivity(AddressBooksActivity.class).setup();
		ShadowLooper.idleMainLooper();
		ListView lv = mActivity.get().getListView();
		int row = -1;
		for(int i = 0; i < lv.getCount(); ++i){
			if(new IMContact("fa1", null).equals(lv.getItemAtPosition(i))){
				row = i;
			}
		}
		assertTrue("fa1 listed", row >= 0);
		View v = lv.getAdapter().getView(row, null, new FrameLayout(mActivity.get()));
		TextView name = (TextView)v.findViewById(R.id.tvName);
		assertNotNull(name);
		assertEquals("fa1", name.getText().toString());

		// the search keeps only matching names
		mActivity.get().mEditText.setText("zz");
		assertEquals(0, mActivity.get().mLetterSortAdapter.getCount());
		mActivity.get().mEditText.setText("fa");
		assertTrue(mActivity.get().mLetterSortAdapter.getCount() > 0);
	}
}
