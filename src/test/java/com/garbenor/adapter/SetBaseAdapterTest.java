/*
 * Checks the row building SetBaseAdapter does for UserInfoItemAdapter. The holder stored as the
 * row's tag must have its annotated view fields filled from the inflated row, and it must survive
 * recycling.
 */
package com.garbenor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserInfoItemAdapter;
import com.garbenor.core.XApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class SetBaseAdapterTest {

	/** buildConvertView inflates the row, fills the holder's @ViewInject fields and keeps it as the tag. */
	@Test
	public void buildConvertViewInjectsTheHolder() throws Exception {
		UserInfoItemAdapter adapter = new UserInfoItemAdapter();
		adapter.replaceAll(Collections.singletonList(new UserInfoItemAdapter.UserInfoItem(R.string.ok, "info")));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());

		View row = adapter.getView(0, null, parent);
		Object holder = row.getTag();
		// Reads the holder's private field by name, so renaming mTextViewName in
		// UserInfoItemAdapter breaks this test.
		Field name = holder.getClass().getDeclaredField("mTextViewName");
		name.setAccessible(true);
		assertSame(row.findViewById(R.id.tvName), name.get(holder));
		assertEquals("info", ((TextView) row.findViewById(R.id.tvInfo)).getText().toString());
		// With a single item, the test expects the divider view to be gone.
		assertEquals(View.GONE, row.findViewById(R.id.viewLine).getVisibility());

		// a recycled row keeps its holder
		assertSame(row, adapter.getView(0, row, parent));
		assertSame(holder, row.getTag());
	}
}
