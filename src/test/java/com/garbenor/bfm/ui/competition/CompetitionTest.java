/*
 * Drives the competition screens and checks results through the app's API. It covers the latest
 * competition's sign-up button, a past competition's ranking after votes, and the join sheet on a
 * match's detail page. It also covers joining with a video or with photos, the checks that refuse
 * an incomplete join form, saving the form as a draft, and the yearly match page. Most tests make
 * their own match with newMatch, putting now() in its title so titles differ between runs. fill
 * writes the title and manifesto straight into the activity's adapter fields.
 */
package com.garbenor.bfm.ui.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.MatchJobTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.my.Draft;
import com.garbenor.bfm.ui.my.DraftActivity;
import com.garbenor.bfm.ui.video.XCameraActivity;
import com.garbenor.core.NameObject;
import com.garbenor.core.db.XDB;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;

/**
 * The competitions: the latest one, the past ones and their ranking, a match's detail, joining
 * with a video or photos, a draft of the join form, the yearly match page.
 */
public class CompetitionTest extends MatchJobTest {

	@Test
	public void latestCompetitionSignsUp() throws Exception {
		String me = loginNewUser();
		// The id the server calls the latest; the JoinActivity opened from the button must carry
		// it as "id".
		String latest = api(me, "/activity/index").getString("activity_id");
		final CompetitionNewActivity a = open(CompetitionNewActivity.class, null);
		final Button apply = (Button) a.findViewById(R.id.btn_apply);
		final TextView time = (TextView) a.findViewById(R.id.tv_time);
		// The button shows its word before the match loads; the countdown shows once it has.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The countdown text is filled only once the match has loaded, so the button is
				// read after the load.
				return time.getText().length() > 0;
			}
		});
		assertEquals(a.getString(R.string.activity_btn_apply), apply.getText().toString());
		apply.performClick();
		JoinActivity join = next(a, JoinActivity.class);
		assertEquals(latest, join.getIntent().getStringExtra("id"));
	}

	@Test
	public void pastCompetitionShowsItsFinalRanking() throws Exception {
		String match = newMatch("Past cup " + now(), "Past town");
		String first = register("Ann", "2"), second = register("Bob", "1"), voter = register("Cat", "2");
		// second applies before first. The vote below goes to the entry at index 1 of the match's
		// list, and the ranking expects that entry to be first's.
		api(second, "/activity/apply", "activity", match, "name", "B song", "manifesto", "b", "pic_arr", "http://x/b.jpg");
		api(first, "/activity/apply", "activity", match, "name", "A song", "manifesto", "a", "pic_arr", "http://x/a.jpg");
		String entry = list(first, "/index/index", "activity_id", match, "type", "1").getJSONObject(1).getString("id");
		api(voter, "/production/vote", "production_id", entry);
		// Ending the match is what lists it among the past competitions.
		sServer.endMatch(match);
		loginNewUser();

		CompetitionOldActivity old = open(CompetitionOldActivity.class, null);
		ListView lv = listOf(old);
		waitForList(lv, 1);
		clickRow(lv, match);
		RankListActivity rank = next(old, RankListActivity.class);
		ListView rl = listOf(rank);
		waitForList(rl, 2);
		// The one voted entry must rank above the entry with no votes.
		assertEquals(first, ((RankItem) items(rl).get(0)).getId());
		assertEquals(second, ((RankItem) items(rl).get(1)).getId());
	}

	@Test
	public void matchDetailOffersTheJoinSheet() throws Exception {
		loginNewUser();
		String title = "Detail cup " + now();
		String match = newMatch(title, "Detail town");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class).putExtra("id", match);
		final MatchDetailActivity a = open(MatchDetailActivity.class, i);
		final TextView apply = (TextView) a.findViewById(R.id.btnApply);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.activity_btn_apply).equals(apply.getText().toString());
			}
		});
		apply.performClick();
		// The apply tap opens a sheet; choosing its video option leads to JoinActivity.
		clickSheet(a, R.string.competition_video);
		JoinActivity join = next(a, JoinActivity.class);
		assertEquals(match, join.getIntent().getStringExtra("id"));
		// The detail screen passes the match's title as "name" along with its id.
		assertEquals(title, join.getIntent().getStringExtra("name"));
	}

	private JoinActivity startJoin(String match) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JoinActivity.class).putExtra("id", match)
				.putExtra("name", "cup");
		return open(JoinActivity.class, i);
	}

	private static void fill(JoinBaseActivity a, String name, String manifesto) {
		// Sets the adapter's fields directly, so the form reads these values on submit.
		a.mJoinAdapter.mEditTextName.setText(name);
		a.mJoinAdapter.mEditTextDeclaration.setText(manifesto);
	}

	/** Waits until the server lists the caller's entry in the match; returns the entries. */
	private static JSONArray waitForEntry(final String me, final String match) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// Polls the caller's own entries until the match id appears in quotes in the JSON
				// text; the quotes stop a longer id that contains this one from matching.
				return list(me, "/rank/local", "is_me_join", "1").toString().contains("\"" + match + "\"");
			}
		});
		// Then returns the match's entry list, where the caller's entry is read at index 0.
		return list(me, "/index/index", "activity_id", match, "type", "1");
	}

	@Test
	public void joinWithAVideo() throws Exception {
		String me = loginNewUser();
		String match = newMatch("Video cup " + now(), "Video town");
		JoinActivity a = startJoin(match);
		((JoinTopAdapter) ReflectionHelpers.getField(a, "mJoinTopAdapter")).mImageViewBg.performClick();
		// The background tap opens a sheet, and its "shoot video" option must start
		// XCameraActivity.
		clickSheet(a, R.string.shoot_video);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(XCameraActivity.class.getName(), camera.getComponent().getClassName());
		File video = picture("clip.mp4");
		// the media decoder's first frame of the recorded video
		ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 0,
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// Returns the camera result: the file URI as data and a duration of 5000 ms under
		// XCameraActivity.EXTRA_DURATION.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(video)).putExtra(XCameraActivity.EXTRA_DURATION, 5000L));
		fill(a, "My song", "Vote for me");
		a.mJoinAdapter.mTextViewSubmit.performClick();
		// The submit asks for confirmation before sending.
		confirm();
		JSONArray entries = waitForEntry(me, match);
		assertEquals("My song", entries.getJSONObject(0).getString("name"));
		// data_type is "1" for a video entry and "2" for a photo entry, as the photo test checks.
		assertEquals("1", entries.getJSONObject(0).getString("data_type"));
		// The stored video_url must be an http URL, not the local file path.
		assertTrue(entries.getJSONObject(0).getString("video_url").startsWith("http"));
	}

	@Test
	public void joinWithoutTitleOrVideoIsRefused() throws Exception {
		loginNewUser();
		JoinActivity a = startJoin(newMatch("Refused cup " + now(), "Refused town"));
		// With an empty title the title toast comes first; with a title but no video the video
		// toast follows, so the title check runs first.
		fill(a, "", "Vote for me");
		a.mJoinAdapter.mTextViewSubmit.performClick();
		assertEquals(a.getString(R.string.activity_join_toast_name), toast());
		fill(a, "My song", "Vote for me");
		a.mJoinAdapter.mTextViewSubmit.performClick();
		assertEquals(a.getString(R.string.activity_join_toast_video), toast());
	}

	@Test
	public void joinWithPhotos() throws Exception {
		String me = loginNewUser();
		String match = newMatch("Photo cup " + now(), "Photo town");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JoinPhotoActivity.class).putExtra("id", match);
		JoinPhotoActivity a = open(JoinPhotoActivity.class, i);
		a.onGridItemClicked(null, null, 0); // the add tile
		clickSheet(a, R.string.choose_from_albums);
		Intent choose = shadowOf(a).getNextStartedActivity();
		assertEquals(ChoosePictureActivity.class.getName(), choose.getComponent().getClassName());
		ArrayList<NameObject> pics = new ArrayList<NameObject>();
		pics.add(new NameObject(picture("p1.jpg").getAbsolutePath()));
		pics.add(new NameObject(picture("p2.jpg").getAbsolutePath()));
		// ChoosePictureActivity's answer is a "pics" list of NameObjects built from file paths.
		shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("pics", pics));
		fill(a, "My photos", "Look at me");
		a.mJoinAdapter.mTextViewSubmit.performClick();
		confirm();
		JSONArray entries = waitForEntry(me, match);
		assertEquals("2", entries.getJSONObject(0).getString("data_type"));
		// pic_arr is a comma-separated list, so two chosen photos give two items.
		assertEquals(2, list(me, "/production/search", "k", "My photos").getJSONObject(0).getString("pic_arr")
				.split(",").length);
	}

	@Test
	public void joinWithoutPhotosIsRefused() throws Exception {
		loginNewUser();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JoinPhotoActivity.class).putExtra("id",
				newMatch("No photo cup " + now(), "Photo town"));
		JoinPhotoActivity a = open(JoinPhotoActivity.class, i);
		fill(a, "My photos", "Look at me");
		a.mJoinAdapter.mTextViewSubmit.performClick();
		assertEquals(a.getString(R.string.activity_join_toast_photo), toast());
	}

	@Test
	public void joinFormSavedAsDraftShowsInTheDrafts() throws Exception {
		loginNewUser();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JoinPhotoActivity.class).putExtra("id",
				newMatch("Draft cup " + now(), "Draft town"));
		JoinPhotoActivity a = open(JoinPhotoActivity.class, i);
		String title = "Half done " + now();
		fill(a, title, "");
		// The draft button is found by its text.
		findText(a.getWindow().getDecorView(), a.getString(R.string.activity_join_draft)).performClick();
		confirm();
		assertEquals(a.getString(R.string.draft_toast_success), toast());
		// Saving a draft shows the success toast and finishes the screen.
		assertTrue(a.isFinishing());

		DraftActivity drafts = open(DraftActivity.class, null);
		final ListView lv = listOf(drafts);
		waitForList(lv, 1);
		Draft found = null;
		for (Object o : items(lv)) {
			if (o instanceof Draft && title.equals(((Draft) o).title)) {
				found = (Draft) o;
			}
		}
		assertNotNull(found);
		// Removes the found draft from the local database, so the drafts are as they were before
		// the test.
		XDB.getInstance().delete(found.getId(), Draft.class, true);
	}

	@Test
	public void emptyJoinFormIsNoDraft() throws Exception {
		loginNewUser();
		JoinActivity a = startJoin(newMatch("Empty cup " + now(), "Draft town"));
		findText(a.getWindow().getDecorView(), a.getString(R.string.activity_join_draft)).performClick();
		confirm();
		// A form with nothing filled in is not saved; draft_no_data is shown instead.
		assertEquals(a.getString(R.string.draft_no_data), toast());
	}

	@Test
	public void yearlyMatchPageLeadsToTheMatch() throws Exception {
		String me = loginNewUser();
		// The yearly match id the server gives; the detail screen opened from the button must
		// carry it as "id".
		final String year = api(me, "/activity/yeardetail").getString("activity_id");
		final YearMatchDetailActivity a = open(YearMatchDetailActivity.class, null);
		final TextView apply = (TextView) a.findViewById(R.id.btn_apply);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This page's button uses activity_btn_apply_new, not the activity_btn_apply text
				// the other screens show.
				return a.getString(R.string.activity_btn_apply_new).equals(apply.getText().toString());
			}
		});
		apply.performClick();
		MatchDetailActivity detail = next(a, MatchDetailActivity.class);
		assertEquals(year, detail.getIntent().getStringExtra("id"));
	}
}
