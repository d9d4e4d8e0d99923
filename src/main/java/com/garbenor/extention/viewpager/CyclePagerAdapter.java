/*
 * Presents a real item list as a large virtual page sequence so a pager can keep cycling, mapping
 * each virtual position back to a real index by modulo.
 */
package com.garbenor.extention.viewpager;

import android.view.ViewGroup;

import com.garbenor.adapter.CommonPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CyclePagerAdapter<T> extends CommonPagerAdapter{
	
	protected List<T> mItems = new ArrayList<T>();
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 3 items, virtual position 5 uses item 2.
		return super.instantiateItem(container, position % getRealCount());
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position % getRealCount(), object);
	}
	
	public int getRealCount(){
		return mItems.size();
	}
	
	// a large virtual page count lets the pager cycle through the real items
	@Override
	public int getCount() {
		// An empty list reports 0 pages.
		return getRealCount() > 0 ? 1000 : 0;
	}

	public <E extends T> void replaceAll(Collection<E> items){
		mItems.clear();
		mItems.addAll(items);
	}
}
