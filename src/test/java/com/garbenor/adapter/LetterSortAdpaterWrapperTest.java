/*
 * Checks that the letter-sort wrapper sorts its adapter's names into letter groups with a header
 * row each, and reports the letters it used to the listener and the header adapter. It also checks
 * filtering by name or by first letters.
 */
package com.garbenor.adapter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
public class LetterSortAdpaterWrapperTest {

	/**
	 * getItemName supplies the text that is grouped and filtered; isTop returns false, so no item
	 * is pinned above the groups.
	 */
	static class NameAdapter extends SetBaseAdapter<String> implements LetterSortAdpaterWrapper.LetterSortInterface {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public String getItemName(int position) {
			return mListObject.get(position);
		}

		@Override
		public boolean isTop(int position) {
			return false;
		}
	}

	static class HeaderAdapter extends SetBaseAdapter<String> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}

	/**
	 * Flattens the wrapper through getItem: header rows come back as their letter strings, item
	 * rows as the names.
	 */
	private List<Object> rows(LetterSortAdpaterWrapper w) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < w.getCount(); ++i) {
			rows.add(w.getItem(i));
		}
		return rows;
	}

	/** Rows are grouped under a header per first letter (pinyin for Chinese), A to Z, then "#". */
	@Test
	public void groupsByFirstLetter() {
		NameAdapter names = new NameAdapter();
		HeaderAdapter headers = new HeaderAdapter();
		final List<String> letters = new ArrayList<String>();
		LetterSortAdpaterWrapper w = new LetterSortAdpaterWrapper().addAdapter(names).setSectionAdapter(headers)
				.setOnLettersChangeListener(new LetterSortAdpaterWrapper.OnLettersChangeListener() {
					@Override
					public void onLettersChanged(List<String> l) {
						letters.clear();
						letters.addAll(l);
					}
				});
		names.replaceAll(Arrays.asList("Beta", "apple", "\u5317\u4eac", "7up", "Alpha"));

		// The two Chinese characters are grouped under B by the pinyin of their first character.
		// "7up" has no letter, so it lands under "#", which comes after every letter.
		assertEquals(Arrays.<Object>asList("A", "Alpha", "apple", "B", "Beta", "\u5317\u4eac", "#", "7up"), rows(w));
		assertEquals(Arrays.asList("A", "B", "#"), letters);
		// Rows run A header 0, Alpha 1, apple 2, so the header of the second letter, B, is at 3.
		assertEquals(3, w.getLetterSectionPos(1));
		assertEquals(Arrays.asList("A", "B", "#"), headers.getAllItem());

		// the filter matches the name or its first letters
		w.setFilterKey("bj");
		assertEquals(Arrays.<Object>asList("B", "\u5317\u4eac"), rows(w));
		w.setFilterKey("");
		assertEquals(8, w.getCount());
	}
}
