/*
 * Checks that SectionAdapter joins its sections' rows into one list and drops a section's rows
 * while it is hidden. It also checks that each show or hide notifies observers, and how view types
 * come out across sections.
 */
package com.garbenor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.database.DataSetObserver;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.square.TextAdapter;
import com.garbenor.bfm.ui.user.UserInfoItemAdapter;
import com.garbenor.core.XApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class SectionAdapterTest {

	private int mChanges;

	/** Hiding a HideableAdapter section takes its row out of the list; showing puts it back. */
	@Test
	public void hidingASectionRemovesItsRows() {
		Context context = RuntimeEnvironment.getApplication();
		TextAdapter header = new TextAdapter(context, "Header");
		UserInfoItemAdapter items = new UserInfoItemAdapter();
		UserInfoItemAdapter.UserInfoItem first = new UserInfoItemAdapter.UserInfoItem(R.string.ok, "1");
		items.replaceAll(Arrays.asList(first, new UserInfoItemAdapter.UserInfoItem(R.string.ok, "2")));
		// The header gives one row, the items two and the blank one, so four rows in all.
		BlankAdapter blank = new BlankAdapter(10);

		SectionAdapter sa = new SectionAdapter();
		sa.addSection(header);
		sa.addSection(items);
		sa.addSection(blank);
		sa.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				mChanges++;
			}
		});
		assertEquals(4, sa.getCount());
		assertSame(first, sa.getItem(1));
		// Row 3 is the blank spacer, which is not enabled.
		assertFalse(sa.isEnabled(3));

		header.setIsShow(false);
		assertEquals(3, sa.getCount());
		// With the header hidden every row moves up by one, so the first item is now at 0.
		assertSame(first, sa.getItem(0));
		assertEquals(1, mChanges);

		blank.setIsShow(false);
		assertEquals(2, sa.getCount());

		header.setIsShow(true);
		assertEquals(3, sa.getCount());
		assertSame(first, sa.getItem(1));
		// One notification for each of the three show/hide calls.
		assertEquals(3, mChanges);

		// each section keeps its own view types
		assertEquals(3, sa.getViewTypeCount());
		assertTrue(sa.getItemViewType(0) != sa.getItemViewType(1));
	}
}
