/*
 * Every notifyDataSetChanged rebuilds the whole row list: it reads each shown adapter's rows, sets
 * aside top rows, filters and sorts the rest, and inserts header rows whose texts are pushed into
 * the section adapter. Each Row points either into a source adapter or, when its adapter is null,
 * into the section adapter, and every ListAdapter call is forwarded through that Row. View types
 * are numbered with the section adapter's types first, then each source adapter's in the order
 * added. After each rebuild the letters are handed to OnLettersChangeListener.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garbenor.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the rows of several adapters grouped by the first letter (pinyin for Chinese) of their
 * names, A to Z then "#", each group under a header row made by the section adapter. Rows whose
 * adapter says isTop come first, under the top name. A filter key keeps only the rows whose name
 * or first letters contain it.
 */
public class LetterSortAdpaterWrapper extends BaseAdapter {

	private static final String OTHER = "#";

	protected List<ListAdapter> mAdapters = new ArrayList<ListAdapter>();

	protected SetBaseAdapter<String> mSectionAdapter;

	protected OnLettersChangeListener mOnLettersChangeListener;

	protected String mTopName;

	protected String mFilterKey;

	/** Rows in list order. */
	private List<Row> mRows = new ArrayList<Row>();

	/** Letters of the groups after the top group, in order. */
	private List<String> mLetters = new ArrayList<String>();

	/** List position of each letter's header row. */
	private List<Integer> mLetterPositions = new ArrayList<Integer>();

	/**
	 * Set while rebuild runs, so a notify arriving during the rebuild returns at once instead of
	 * starting another.
	 */
	private boolean mRebuilding;

	/**
	 * Any change in a source adapter, including invalidation, rebuilds the rows.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetChanged();
		}
	};

	public LetterSortAdpaterWrapper addAdapter(ListAdapter adapter) {
		mAdapters.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
		return this;
	}

	public LetterSortAdpaterWrapper setSectionAdapter(SetBaseAdapter<String> adapter) {
		mSectionAdapter = adapter;
		notifyDataSetChanged();
		return this;
	}

	public LetterSortAdpaterWrapper setOnLettersChangeListener(OnLettersChangeListener l) {
		mOnLettersChangeListener = l;
		if (l != null) {
			// Called at once with a copy of the current letters, so the listener can be set after
			// the data arrives; the copy keeps the listener from touching the internal list.
			l.onLettersChanged(new ArrayList<String>(mLetters));
		}
		return this;
	}

	public void setTopName(String name) {
		mTopName = name;
		notifyDataSetChanged();
	}

	public void setFilterKey(String key) {
		mFilterKey = key;
		notifyDataSetChanged();
	}

	/**
	 * List position of the header of letter number sectionIndex (as given to
	 * OnLettersChangeListener).
	 */
	public int getLetterSectionPos(int sectionIndex) {
		// Out-of-range indexes give 0, the top of the list.
		if (sectionIndex < 0 || sectionIndex >= mLetterPositions.size()) {
			return 0;
		}
		return mLetterPositions.get(sectionIndex);
	}

	@Override
	public void notifyDataSetChanged() {
		// A nested call, for example one reaching an observer through replaceAll on the section
		// adapter, skips both the rebuild and the notify; the outer call does both.
		if (mRebuilding) {
			return;
		}
		mRebuilding = true;
		try {
			rebuild();
		} finally {
			mRebuilding = false;
		}
		super.notifyDataSetChanged();
		if (mOnLettersChangeListener != null) {
			mOnLettersChangeListener.onLettersChanged(new ArrayList<String>(mLetters));
		}
	}

	private void rebuild() {
		List<Row> tops = new ArrayList<Row>();
		List<Row> items = new ArrayList<Row>();
		// Uppercased with an English locale so the match ignores case: key "ab" finds a name
		// "Abc".
		final String key = TextUtils.isEmpty(mFilterKey) ? null : mFilterKey.toUpperCase(Locale.ENGLISH);
		for (ListAdapter adapter : mAdapters) {
			// A hidden Hideable adapter contributes no rows.
			if (adapter instanceof Hideable && !((Hideable) adapter).isShow()) {
				continue;
			}
			LetterSortInterface lsi = adapter instanceof LetterSortInterface ? (LetterSortInterface) adapter : null;
			for (int i = 0, count = adapter.getCount(); i < count; ++i) {
				Row row = new Row(adapter, i);
				// Adapters without LetterSortInterface give every row an empty name, and such rows
				// are treated like any other.
				String name = lsi == null ? null : lsi.getItemName(i);
				row.mName = name == null ? "" : name;
				row.mSpell = PinyinUtils.getFirstSpell(row.mName);
				// While a filter key is set, top rows are dropped entirely rather than shown in
				// the top group.
				if (lsi != null && lsi.isTop(i)) {
					if (key == null) {
						tops.add(row);
					}
					continue;
				}
				if (key != null && !row.mName.toUpperCase(Locale.ENGLISH).contains(key)
						&& !row.mSpell.contains(key)) {
					continue;
				}
				// An empty spelling, or a first character outside A to Z, puts the row under "#".
				char c = row.mSpell.length() > 0 ? row.mSpell.charAt(0) : 0;
				row.mLetter = c >= 'A' && c <= 'Z' ? String.valueOf(c) : OTHER;
				items.add(row);
			}
		}
		// "#" rows go last; the rest sort by spelling, then by name. Spellings "BJ", "AX" and "9X"
		// end up as AX under A, BJ under B, then 9X under #.
		Collections.sort(items, new Comparator<Row>() {
			@Override
			public int compare(Row lhs, Row rhs) {
				boolean lo = OTHER.equals(lhs.mLetter);
				boolean ro = OTHER.equals(rhs.mLetter);
				if (lo != ro) {
					return lo ? 1 : -1;
				}
				int ret = lhs.mSpell.compareTo(rhs.mSpell);
				return ret != 0 ? ret : lhs.mName.compareTo(rhs.mName);
			}
		});

		mRows.clear();
		mLetters.clear();
		mLetterPositions.clear();
		List<String> headers = new ArrayList<String>();
		if (tops.size() > 0) {
			if (mTopName != null && mSectionAdapter != null) {
				// Header rows have no adapter; their position is the index of their text in
				// headers, which becomes the section adapter's item list.
				mRows.add(new Row(null, headers.size()));
				headers.add(mTopName);
			}
			mRows.addAll(tops);
		}
		String letter = null;
		for (Row row : items) {
			if (!row.mLetter.equals(letter)) {
				letter = row.mLetter;
				mLetters.add(letter);
				// Records the header row's position, or the group's first row when there is no
				// section adapter, so every letter still maps to a list position.
				mLetterPositions.add(mRows.size());
				if (mSectionAdapter != null) {
					mRows.add(new Row(null, headers.size()));
					headers.add(letter);
				}
			}
			mRows.add(row);
		}
		if (mSectionAdapter != null) {
			// The section adapter's items become the header texts in row order, so header row i
			// shows headers.get(i).
			mSectionAdapter.replaceAll(headers);
		}
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	private ListAdapter adapterOf(Row row) {
		return row.mAdapter == null ? mSectionAdapter : row.mAdapter;
	}

	@Override
	public Object getItem(int position) {
		Row row = mRows.get(position);
		return adapterOf(row).getItem(row.mPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = mRows.get(position);
		return adapterOf(row).getView(row.mPosition, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		// Section adapter types come first, then each source adapter's types in the order added.
		int count = mSectionAdapter == null ? 0 : mSectionAdapter.getViewTypeCount();
		for (ListAdapter adapter : mAdapters) {
			count += adapter.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		Row row = mRows.get(position);
		ListAdapter adapter = adapterOf(row);
		int type = adapter.getItemViewType(row.mPosition);
		if (type == IGNORE_ITEM_VIEW_TYPE) {
			return type;
		}
		int offset = mSectionAdapter == null ? 0 : mSectionAdapter.getViewTypeCount();
		// Header rows use the section adapter's types unshifted, because those are numbered first.
		if (row.mAdapter == null) {
			return type;
		}
		// Example: a section adapter with 1 type, adapter A with 2 and adapter B with 1; B's type
		// 0 becomes 1 + 2 + 0 = 3.
		for (ListAdapter a : mAdapters) {
			if (a == adapter) {
				break;
			}
			offset += a.getViewTypeCount();
		}
		return offset + type;
	}

	@Override
	public boolean isEnabled(int position) {
		Row row = mRows.get(position);
		return adapterOf(row).isEnabled(row.mPosition);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * One list row; mName, mSpell and mLetter are filled only for source rows, during rebuild.
	 */
	private static class Row {
		final ListAdapter mAdapter;
		final int mPosition;
		String mName;
		String mSpell;
		String mLetter;

		Row(ListAdapter adapter, int position) {
			mAdapter = adapter;
			mPosition = position;
		}
	}

	public static interface LetterSortInterface {
		public String getItemName(int position);

		public boolean isTop(int position);
	}

	public static interface OnLettersChangeListener {
		public void onLettersChanged(List<String> letters);
	}
}
