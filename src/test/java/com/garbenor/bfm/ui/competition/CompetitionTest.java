package com.garbenor.bfm.ui.competition;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.Button;

import com.garbenor.bfm.MatchJobTest;
import com.garbenor.bfm.R;

/** The competition tabs: the latest competition (J42), the past ones and their ranking (J43). */
public class CompetitionTest extends MatchJobTest {

	@Test
	public void latestCompetitionSignsUp() throws Exception {
		String me = login("Lily", "2");
		String latest = api(me, "/activity/index").getString("activity_id");
		final CompetitionNewActivity a = Robolectric.buildActivity(CompetitionNewActivity.class).setup().get();
		final Button apply = (Button) a.findViewById(R.id.btn_apply);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.getString(R.string.activity_btn_apply).equals(apply.getText().toString());
			}
		});
		assertEquals(a.getString(R.string.activity_btn_apply), apply.getText().toString());
		apply.performClick();
		JoinActivity join = next(a, JoinActivity.class);
		assertEquals(latest, join.getIntent().getStringExtra("id"));
	}
}
