/*
 * Keeps the items in an ArrayList, and each method that changes the list or the selected item
 * calls notifyDataSetChanged. getItemById and removeItemById match items by IDObject id.
 * buildConvertView creates row views with a holder filled by afinal's view injection.
 */
package com.garbenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.core.IDObject;

import net.tsz.afinal.FinalActivity;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * List adapter over an ArrayList of items. Subclasses only write getView; every change notifies.
 */
public abstract class SetBaseAdapter<T> extends BaseAdapter {

	protected List<T> mListObject = new ArrayList<T>();

	/**
	 * Only stored and returned here; setting it notifies so rows can redraw.
	 */
	protected T mSelectItem;

	@Override
	public int getCount() {
		return mListObject.size();
	}

	@Override
	public Object getItem(int position) {
		// null past the items: adapters that add their own cells (an "add" cell) draw those from it
		return position < mListObject.size() ? mListObject.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null collection just empties the list.
	 */
	public <E extends T> void replaceAll(Collection<E> collection) {
		mListObject.clear();
		if (collection != null) {
			mListObject.addAll(collection);
		}
		notifyDataSetChanged();
	}

	public <E extends T> void addAll(Collection<E> collection) {
		if (collection != null) {
			mListObject.addAll(collection);
		}
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		mListObject.add(item);
		notifyDataSetChanged();
	}

	public void addItem(int index, T item) {
		mListObject.add(index, item);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first equal item only; removeAllItem removes every equal one.
	 */
	public void removeItem(T item) {
		mListObject.remove(item);
		notifyDataSetChanged();
	}

	public <E extends T> void removeAllItem(Collection<E> collection) {
		if (collection != null) {
			mListObject.removeAll(collection);
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes every item with this id, not only the first.
	 */
	public void removeItemById(String id) {
		Iterator<T> it = mListObject.iterator();
		while (it.hasNext()) {
			if (hasId(it.next(), id)) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	public T getItemById(String id) {
		for (T item : mListObject) {
			if (hasId(item, id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Items that are not IDObject never match; a null id matches items whose id is null.
	 */
	private static boolean hasId(Object item, String id) {
		if (item instanceof IDObject) {
			String itemId = ((IDObject) item).getId();
			return itemId == null ? id == null : itemId.equals(id);
		}
		return false;
	}

	public void clear() {
		mListObject.clear();
		notifyDataSetChanged();
	}

	public List<T> getAllItem() {
		// The live list: changes made through it do not notify, so call notifyDataSetChanged after
		// them.
		return mListObject;
	}

	public void setSelectItem(T item) {
		mSelectItem = item;
		notifyDataSetChanged();
	}

	public T getSelectItem() {
		return mSelectItem;
	}

	/**
	 * Inflates layoutId when convertView is null, creates a holderClass instance, fills its
	 * {@code @ViewInject} fields from the new view and keeps it as the view's tag.
	 */
	protected View buildConvertView(Class<?> holderClass, View convertView, Context context, int layoutId) {
		if (convertView == null) {
			// Inflating with a null root drops the layout_ attributes of the layout's root
			// element.
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			Object holder = newHolder(holderClass);
			FinalActivity.initInjectedView(holder, convertView);
			// A reused convertView already carries this holder as its tag, so getView can read it
			// back with getTag.
			convertView.setTag(holder);
		}
		return convertView;
	}

	private static Object newHolder(Class<?> holderClass) {
		try {
			// The holder class needs a no-argument constructor; setAccessible lets that
			// constructor be private, and any failure surfaces as IllegalArgumentException.
			Constructor<?> c = holderClass.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("can't create " + holderClass.getName(), e);
		}
	}
}
