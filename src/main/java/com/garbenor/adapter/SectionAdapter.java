/*
 * Position lookups walk the sections in order, subtracting each section's row count until the
 * position falls inside one; a hidden Hideable counts as zero rows. A change or invalidation in
 * any section is forwarded as this adapter's own.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after another in one list. A hidden Hideable section has no rows.
 * Each section keeps its own view types, offset past the types of the sections before it.
 */
public class SectionAdapter extends BaseAdapter {

	protected List<ListAdapter> mSections = new ArrayList<ListAdapter>();

	private DataSetObserver mSectionObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addSection(ListAdapter section) {
		// The same adapter may be added more than once and then shows its rows each time, but it
		// gets the observer only once, so one change notifies once.
		if (!mSections.contains(section)) {
			section.registerDataSetObserver(mSectionObserver);
		}
		mSections.add(section);
		notifyDataSetChanged();
	}

	protected int getSectionCount(ListAdapter section) {
		if (section instanceof Hideable && !((Hideable) section).isShow()) {
			return 0;
		}
		return section.getCount();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter section : mSections) {
			count += getSectionCount(section);
		}
		return count;
	}

	/**
	 * The section holding position; sPos[0] is set to the position inside it.
	 */
	protected ListAdapter findSection(int position, int[] sPos) {
		for (ListAdapter section : mSections) {
			int count = getSectionCount(section);
			// With sections of 3, 0 (hidden) and 5 rows, position 4 passes the first (4 - 3 = 1),
			// passes the hidden one, and lands at row 1 of the third.
			if (position < count) {
				sPos[0] = position;
				return section;
			}
			position -= count;
		}
		// Positions past the last row throw instead of returning null.
		throw new IndexOutOfBoundsException("position " + position + " past the end");
	}

	@Override
	public Object getItem(int position) {
		int[] sPos = new int[1];
		ListAdapter section = findSection(position, sPos);
		return section.getItem(sPos[0]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] sPos = new int[1];
		ListAdapter section = findSection(position, sPos);
		return section.getView(sPos[0], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter section : mSections) {
			count += section.getViewTypeCount();
		}
		// ListView needs at least one view type, even when there are no sections.
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (ListAdapter section : mSections) {
			int count = getSectionCount(section);
			if (position < count) {
				int type = section.getItemViewType(position);
				if (type == IGNORE_ITEM_VIEW_TYPE) {
					return type;
				}
				return offset + type;
			}
			position -= count;
			// The offset counts every section's types, hidden ones included, so a section's type
			// numbers stay the same when another section is hidden or shown.
			offset += section.getViewTypeCount();
		}
		// Reached only for positions past the end.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] sPos = new int[1];
		ListAdapter section = findSection(position, sPos);
		return section.isEnabled(sPos[0]);
	}
}
