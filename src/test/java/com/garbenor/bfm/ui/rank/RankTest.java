/*
 * Exercises the ranking screens end to end. Each test seeds users, matches, entries and votes
 * through the api and list helpers, opens a screen, then polls the screen's private SetBaseAdapter
 * fields by reflection until the expected ids arrive. all reads an adapter field by name, ids maps
 * its items to their ids, and waitForItems joins the two with waitFor and a final check. The
 * stored "location" preference is shared across tests, so forgetCity resets it after each one.
 */
package com.garbenor.bfm.ui.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.MatchJobTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.activity.XWebViewActivity;
import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;

/**
 * The rankings: the rank home, hot, channels, cities, my joined matches, one match's board,
 * search, the profile's city picker, ads.
 */
public class RankTest extends MatchJobTest {

	@After
	public void forgetCity() {
		// Runs after every test, so a city set by one test does not steer a later
		// RankCityActivity.
		BFMSharedPreferenceDefine.setStringValue("location", "");
	}

	/** The items of the named SetBaseAdapter field of a screen. */
	static List<?> all(Object screen, String field) {
		// The cast expects the named field to hold a SetBaseAdapter; a wrong name or type fails
		// inside ReflectionHelpers or with a ClassCastException.
		return ((SetBaseAdapter<?>) ReflectionHelpers.getField(screen, field)).getAllItem();
	}

	/**
	 * Each item must be an IDObject; the order is kept, so callers can compare the positions of
	 * ids.
	 */
	static List<String> ids(List<?> items) {
		List<String> l = new ArrayList<String>();
		for (Object o : items) {
			l.add(((IDObject) o).getId());
		}
		return l;
	}

	/**
	 * Polls until id appears in the field's adapter; the closing assertTrue repeats the check, so
	 * the test fails if the id is still absent when waitFor returns.
	 */
	static void waitForItems(final Object screen, final String field, final String id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ids(all(screen, field)).contains(id);
			}
		});
		assertTrue(ids(all(screen, field)).contains(id));
	}

	/** Two entries in a new match; the second gets `votes` votes. Returns {match, first, second}. */
	static String[] matchWithVotes(String firstUser, String secondUser, int votes) throws Exception {
		// now() in the title keeps each run's match name distinct.
		String match = newMatch("Board cup " + now(), "Board town");
		api(firstUser, "/activity/apply", "activity", match, "name", "First", "manifesto", "a", "pic_arr", "http://x/a.jpg");
		api(secondUser, "/activity/apply", "activity", match, "name", "Second", "manifesto", "b", "pic_arr", "http://x/b.jpg");
		// Reads the first two rows of the match's entry list and tells them apart by user_id, so
		// their order in that list does not matter.
		String second = null, first = null;
		for (int i = 0; i < 2; i++) {
			org.json.JSONObject o = list(firstUser, "/index/index", "activity_id", match, "type", "1").getJSONObject(i);
			if (o.getString("user_id").equals(firstUser)) {
				first = o.getString("id");
			} else {
				second = o.getString("id");
			}
		}
		// Each vote comes from a freshly registered voter; with votes = 2, two voters register and
		// each votes once for the second entry, while the first entry gets no votes here.
		for (int i = 0; i < votes; i++) {
			api(register("Voter", "1"), "/production/vote", "production_id", second);
		}
		// Index 0 is the match id, index 1 the first user's entry and index 2 the second user's
		// entry.
		return new String[] { match, first, second };
	}

	@Test
	public void rankHomeShowsMyShowRankingAndMyJoinedMatches() throws Exception {
		String me = loginNewUser();
		// The activity_id from yeardetail names the running show, which the user then applies to.
		String show = api(me, "/activity/yeardetail").getString("activity_id");
		api(me, "/activity/apply", "activity", show, "name", "Me on show", "manifesto", "hi", "pic_arr", "http://x/m.jpg");
		// The local ranking filtered to joined matches must list that show first.
		String mine = list(me, "/rank/local", "is_me_join", "1").getJSONObject(0).getString("activity_id");
		assertEquals(show, mine);

		// Walks the nested tab hosts: main screen, rank tab, view pager, and finally the total
		// ranking page.
		MainActivity main = open(MainActivity.class, null);
		RankTabActivity tabs = (RankTabActivity) main.getCurrentActivity();
		RankViewPagerActivity board = (RankViewPagerActivity) tabs.getCurrentActivity();
		final MatchRankActivity total = (MatchRankActivity) board.getCurrentActivity();
		// hasred gives the user's production id in the show, and that id must appear in the total
		// ranking.
		final String entry = api(me, "/activity/hasred", "id", show).getString("production_id");
		waitForItems(total, "mRankAdapter", entry);

		// the left arrow's menu: my joined matches
		((View) ReflectionHelpers.getField(tabs, "mLeftMarkContainer")).performClick();
		// The arrow's click shows a popup whose content is a ListView; row 1 of it leads to the
		// joined matches.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		forgetStartedScreens(); // the screens the sign-up opened
		// performItemClick with position 1 and id 1 picks that row, and next then expects
		// MyJoinedActivity started from the tabs.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		MyJoinedActivity joined = next(tabs, MyJoinedActivity.class);
		waitForItems(joined, "mMatchAdapter", show);
	}

	@Test
	public void hotRankingOrdersByVotes() throws Exception {
		String a = loginNewUser();
		// m[2] gets two votes and m[1] none, so the hot ranking must place m[2] before m[1].
		String[] m = matchWithVotes(a, register("Ola", "2"), 2);
		RankActivity hot = open(RankActivity.class, null);
		// Waiting for m[1] makes sure the list has loaded before positions are compared.
		waitForItems(hot, "mRankAdapter", m[1]);
		List<String> ids = ids(all(hot, "mRankAdapter"));
		assertTrue(ids.indexOf(m[2]) < ids.indexOf(m[1]));
	}

	@Test
	public void channelListsItsMatches() throws Exception {
		String me = loginNewUser();
		// Picks the channel at index 1 and adds a match to it that runs from three days ago to one
		// day ahead.
		org.json.JSONObject channel = list(me, "/rank/channel").getJSONObject(1);
		String match = sServer.addMatch("Channel cup " + now(), "Channel town", channel.getString("id"),
				now() - 3 * DAY, now() + DAY);
		RankChannelActivity channels = open(RankChannelActivity.class, null);
		waitForItems(channels, "mRankChannelAdapter", channel.getString("id"));
		// Grid position 1 is expected to be the same channel as index 1 of the channel list
		// fetched above.
		channels.onGridItemClicked(null, null, 1);
		MatchListActivity matches = next(channels, MatchListActivity.class);
		assertEquals(channel.getString("name"), matches.getIntent().getStringExtra("name"));
		waitForItems(matches, "mMatchAdapter", match);
		// The new match is the only one in that channel, so the list holds exactly one item.
		assertEquals(1, all(matches, "mMatchAdapter").size());
	}

	@Test
	public void cityListsItsMatchesAndThePickerChangesTheCity() throws Exception {
		loginNewUser();
		// The now() suffixes make both city names unique, so each city has exactly one match.
		String here = "Hometown" + now(), there = "Fartown" + now();
		String local = newMatch("Home cup", here), far = newMatch("Far cup", there);
		// The city screen is opened after this value is stored, so it starts on the home city.
		BFMSharedPreferenceDefine.setStringValue("location", here);
		final RankCityActivity city = open(RankCityActivity.class, null);
		waitForItems(city, "matchAdapter", local);
		assertEquals(1, all(city, "matchAdapter").size());

		city.mSelectCityPlugin.showSelectCityView();
		final ListView picker = (ListView) ReflectionHelpers.getField(city.mSelectCityPlugin, "mListView");
		// A one-element array lets the anonymous Callable hand back the row it found; the loop
		// keeps the last row whose name starts with "Fartown".
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				for (int i = 0; i < picker.getAdapter().getCount(); i++) {
					Object o = picker.getAdapter().getItem(i);
					if (o instanceof org.json.JSONObject && ((org.json.JSONObject) o).getString("name").startsWith("Fartown")) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		// Picking that row switches the screen to the far city, whose only match is far.
		picker.performItemClick(picker.getAdapter().getView(row[0], null, picker), row[0], row[0]);
		waitForItems(city, "matchAdapter", far);
		assertEquals(1, all(city, "matchAdapter").size());
	}

	@Test
	public void myJoinedMatchesOpenTheirBoard() throws Exception {
		String me = loginNewUser();
		String match = newMatch("Joined cup " + now(), "Joined town");
		api(me, "/activity/apply", "activity", match, "name", "Mine", "manifesto", "m", "pic_arr", "http://x/m.jpg");
		MyJoinedActivity joined = open(MyJoinedActivity.class, null);
		waitForItems(joined, "mMatchAdapter", match);
		// The row view is built straight from the adapter at the match's position, and its picture
		// is clicked to open the board.
		int pos = ids(all(joined, "mMatchAdapter")).indexOf(match);
		MatchAdapter adapter = (MatchAdapter) ReflectionHelpers.getField(joined, "mMatchAdapter");
		View row = adapter.getView(pos, null, listOf(joined));
		row.findViewById(R.id.ivPic).performClick();
		RankViewPagerActivity board = next(joined, RankViewPagerActivity.class);
		assertEquals(match, board.getIntent().getStringExtra("id"));
	}

	@Test
	public void matchBoardOrdersEntriesByVotes() throws Exception {
		String me = loginNewUser();
		// Tom's entry m[2] gets one vote and mine, m[1], none, so the board shows m[2] at row 0
		// and m[1] at row 1.
		String[] m = matchWithVotes(me, register("Tom", "1"), 1);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RankViewPagerActivity.class).putExtra("id", m[0])
				.putExtra("name", "Board cup");
		RankViewPagerActivity board = open(RankViewPagerActivity.class, i);
		MatchRankActivity total = (MatchRankActivity) board.getCurrentActivity();
		waitForItems(total, "mRankAdapter", m[1]);
		assertEquals(m[2], ids(all(total, "mRankAdapter")).get(0));
		assertEquals(m[1], ids(all(total, "mRankAdapter")).get(1));
	}

	@Test
	public void searchFindsUsersProductionsAndMatches() throws Exception {
		// key becomes my new name, the prefix of the match title and the prefix of my entry's
		// title, so one search text hits all three result adapters.
		String key = "Zed" + now();
		String me = loginNewUser();
		api(me, "/user/updata", "name", key);
		String match = newMatch(key + " cup", "Search town");
		api(me, "/activity/apply", "activity", match, "name", key + " song", "manifesto", "s", "pic_arr", "http://x/s.jpg");
		final SearchActivity search = open(SearchActivity.class, null);
		((EditText) search.findViewById(R.id.etSearch)).setText(key);
		waitForItems(search, "mSearchMatchAdapter", match);
		waitForItems(search, "mSearchUserAdapter", me);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !all(search, "mSearchProductionAdapter").isEmpty();
			}
		});
		// The first production in the results must be my entry in that match.
		assertEquals(api(me, "/activity/hasred", "id", match).getString("production_id"),
				ids(all(search, "mSearchProductionAdapter")).get(0));
	}

	@Test
	public void profileCityPickerReturnsTheCity() throws Exception {
		loginNewUser();
		SelectCityActivity a = open(SelectCityActivity.class, null);
		final ListView lv = listOf(a);
		// After the list has loaded, the loop looks for the row named "Shanghai"; clicking it must
		// finish the picker with RESULT_OK and put the city in the "result" extra.
		waitForList(lv, 1);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof NameObject && "Shanghai".equals(((NameObject) o).getName())) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				break;
			}
		}
		// If no Shanghai row exists, the loop clicks nothing and this assertion fails.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Shanghai", shadowOf(a).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void tappingAnAdOpensItsPage() throws Exception {
		loginNewUser();
		RankActivity hot = open(RankActivity.class, null);
		final View root = hot.getWindow().getDecorView();
		final ImageView[] ad = new ImageView[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ad[0] = findAd(root);
				return ad[0] != null;
			}
		});
		assertNotNull(ad[0]);
		forgetStartedScreens(); // the screens the sign-up opened
		ad[0].performClick();
		// The started intent is polled rather than read once, and its class must be the web page
		// screen.
		final Intent[] opened = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return opened[0] != null;
			}
		});
		assertEquals(XWebViewActivity.class.getName(), opened[0].getComponent().getClassName());
	}

	/**
	 * Searches the view tree depth first for the first ImageView whose tag is an Advertisment, and
	 * returns null when there is none.
	 */
	static ImageView findAd(View v) {
		if (v instanceof ImageView && v.getTag() instanceof Advertisment) {
			return (ImageView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ImageView found = findAd(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
