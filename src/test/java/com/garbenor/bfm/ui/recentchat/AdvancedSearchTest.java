/*
 * Covers the advanced user search, which is for VIP members only. openSearch starts the screen and
 * waits until the submit view has a click listener, which the form gets once its career list has
 * loaded. A plain user who taps a gender gets a dialog whose positive button starts
 * VIPCenterActivity. A user who bought VIP with coins can pick a career and gets back only users
 * of that career.
 */
package com.garbenor.bfm.ui.recentchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.ui.im.ImJobTest;
import com.garbenor.bfm.ui.im.UserPush;

/** The advanced user search, for VIP members only. */
public class AdvancedSearchTest extends ImJobTest {

	/**
	 * Returns only once tv_submit has listeners, so the clicks that callers make reach the form.
	 */
	private AdvancedSearchActivity openSearch() throws Exception {
		final AdvancedSearchActivity a = open(AdvancedSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdvancedSearchActivity.class));
		// the form takes taps once the career list is in
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.tv_submit).hasOnClickListeners();
			}
		});
		return a;
	}

	@Test
	public void nonVipIsOfferedTheVipCenter() throws Exception {
		login(newUser("Plain"));
		AdvancedSearchActivity a = openSearch();
		a.findViewById(R.id.tv_type_man).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(VIPCenterActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
	}

	@Test
	public void vipFindsTheMenOfTheChosenCareer() throws Exception {
		// The regex pulls id and name pairs from the raw career JSON; the second find leaves the
		// matcher on the second career, which is item 1 clicked in the dialog below.
		Matcher career = Pattern.compile("\"id\":\"(\\w+)\",\"name\":\"([^\"]+)\"").matcher(post("/user/career", "is_search=1"));
		career.find();
		career.find();
		String[] match = newUser("Banker");
		// Gives the Banker that career, while the Teacher is left without it.
		post("/user/updata", "user=" + match[0] + "&career_id=" + career.group(1) + "&career_name=" + career.group(2));
		String[] other = newUser("Teacher");
		String[] me = newUser("Vip");
		// a month of VIP bought with coins
		sServer.userByPhone(me[1]).yMoney = 100000;
		Matcher plan = Pattern.compile("\"id\":\"(\\w+)\"").matcher(post("/money/vip", "user=" + me[0]));
		plan.find();
		post("/money/bugvip", "user=" + me[0] + "&vip_id=" + plan.group(1));
		login(me);

		AdvancedSearchActivity a = openSearch();
		a.findViewById(R.id.tv_type_man).performClick();
		a.findViewById(R.id.ll_career).performClick();
		AlertDialog careers = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(careers).clickOnItem(1);
		a.findViewById(R.id.tv_submit).performClick();
		// The result screen is opened by hand from the intent that the search started.
		final AdvancedSearchResultActivity result = open(AdvancedSearchResultActivity.class,
				shadowOf(a).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result.mListAdapter.getCount() > 0;
			}
		});
		// Every result must carry the chosen career name, the Banker must be among the results and
		// the Teacher never.
		boolean found = false;
		for (int i = 0; i < result.mListAdapter.getCount(); i++) {
			String id = ((UserPush) result.mListAdapter.getItem(i)).getId();
			assertEquals(career.group(2), ((UserPush) result.mListAdapter.getItem(i)).career_name);
			found |= match[0].equals(id);
			assertEquals(false, other[0].equals(id));
		}
		assertEquals(true, found);
	}
}
