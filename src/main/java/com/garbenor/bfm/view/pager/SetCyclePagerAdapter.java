package com.garbenor.bfm.view.pager;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.extention.viewpager.CyclePagerAdapter;

import java.util.List;

/**
 * A cycling pager adapter over a list: the pager can run on past the last item and back to the
 * first. Subclasses make the view of a real item position in getCycleView.
 */
public abstract class SetCyclePagerAdapter<T> extends CyclePagerAdapter<T> {

	/** The items, the same list as CyclePagerAdapter's. */
	protected List<T> mListObject = mItems;

	public SetCyclePagerAdapter() {
	}

	public SetCyclePagerAdapter(List<T> items) {
		if (items != null) {
			mListObject.addAll(items);
		}
	}

	/** The item at a real position (0 to the item count - 1). */
	public Object getItem(int position) {
		return mListObject.get(position);
	}

	protected abstract View getCycleView(View convertView, int position);

	@Override
	protected View getView(View convertView, int position, ViewGroup container) {
		return getCycleView(convertView, position);
	}
}
