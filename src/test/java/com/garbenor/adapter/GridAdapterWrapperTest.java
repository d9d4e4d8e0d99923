/*
 * Checks that RankGridAdapterWrapper lays a flat adapter out as rows of cells and sends a cell tap
 * back with its flat position. It also checks that a recycled row is refreshed when the data
 * grows.
 */
package com.garbenor.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.ui.rank.RankGridAdapterWrapper;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterWrapperTest {

	/**
	 * A small adapter over SetBaseAdapter's mListObject that reuses the TextView it is given.
	 */
	static class NameAdapter extends SetBaseAdapter<String> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			tv.setText(mListObject.get(position));
			return tv;
		}
	}

	private GridAdapterWrapper mClickedGrid;
	private int mClickedPosition = -1;

	/** n items in c columns make ceil(n/c) rows; a tap on a cell reports the wrapped position. */
	@Test
	public void cellsMapToWrappedPositions() {
		NameAdapter names = new NameAdapter();
		names.replaceAll(Arrays.asList("a", "b", "c", "d", "e"));
		GridAdapterWrapper grid = new RankGridAdapterWrapper(names, 3);
		grid.setOnGridItemClickListener(new GridAdapterWrapper.OnGridItemClickListener() {
			@Override
			public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
				mClickedGrid = gaw;
				mClickedPosition = position;
			}
		});
		// Five items in 3 columns make ceil(5 / 3) = 2 rows.
		assertEquals(2, grid.getCount());

		ViewGroup row = (ViewGroup) grid.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
		assertEquals(3, row.getChildCount());
		// Row 1 holds positions 3 and 4. Its third cell has no item, so it is hidden but kept,
		// which keeps the columns aligned.
		assertEquals(View.INVISIBLE, row.getChildAt(2).getVisibility());
		row.getChildAt(1).performClick();
		assertSame(grid, mClickedGrid);
		// The second cell of row 1 is 1 * 3 + 1 = 4.
		assertEquals(4, mClickedPosition);

		// After a sixth item is added, the same row view is bound again and its padding cell must
		// become visible and show "f".
		names.addItem("f");
		grid.getView(1, row, null);
		assertEquals(View.VISIBLE, row.getChildAt(2).getVisibility());
		assertEquals("f", ((TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(0)).getText().toString());
	}
}
