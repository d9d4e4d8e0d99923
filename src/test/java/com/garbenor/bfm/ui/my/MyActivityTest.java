package com.garbenor.bfm.ui.my;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.UserJobTest;
import com.garbenor.bfm.activity.MainActivity;

/** The "Me" tab and the screens its header, menu and rows open (J21-J43). */
public class MyActivityTest extends UserJobTest {

	@Test
	public void myTabShowsMyNameAndId() throws Exception {
		final String me = login("Ann");
		MainActivity main = startOnMyTab();
		final MyActivity my = (MyActivity) main.getCurrentActivity();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ("ID:" + me).equals(((TextView) my.getListView().findViewById(R.id.tvId)).getText().toString());
			}
		});
		assertEquals("ID:" + me, ((TextView) my.getListView().findViewById(R.id.tvId)).getText().toString());
		assertEquals("Ann", ((TextView) my.getListView().findViewById(R.id.tvName)).getText().toString().trim());
	}
}
