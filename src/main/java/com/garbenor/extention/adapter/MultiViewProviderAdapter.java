/*
 * List adapter that holds items of type E and hands row building to CommonViewProvider objects.
 * For each position, the first provider whose acceptHandle returns true builds the view. Items
 * that no provider accepts go to the subclass's getDefaultViewProvider. getItemViewType repeats
 * the same search, so the provider list has to stay fixed while a list observes the adapter. The
 * mCanAddProvider flag enforces this, and every item mutator ends with notifyDataSetChanged.
 */
package com.garbenor.extention.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.core.IDObject;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiViewProviderAdapter<E> extends BaseAdapter{

	protected List<E> 						mListObject			= new ArrayList<E>();
	protected List<CommonViewProvider> 		mListViewProvider 	= new ArrayList<CommonViewProvider>();
	/**
	 * Set to false when an observer registers and back to true on unregister. Provider add, remove
	 * and clear calls are dropped without notice while it is false.
	 */
	protected boolean						mCanAddProvider		= true;
	
	@Override
	public int getItemViewType(int position) {
		E object = mListObject.get(position);
		
		int nIndex  = 0;
		// The view type is the index of the first provider that accepts the item, the same search
		// getView does. Items no provider accepts report a type of their own, one past the last provider.
		for(CommonViewProvider provider : mListViewProvider){
			if(provider.acceptHandle(object)){
				return nIndex;
			}
			nIndex++;
		}
		
		return nIndex;
	}
	
	@Override
	public int getViewTypeCount() {
		// One type per provider plus one for unaccepted items. Example: with 2 providers the count
		// is 3 and the types are 0, 1 and 2.
		int nCount = mListViewProvider.size() + 1;
		if(nCount <= 0){
			nCount = 1;
		}
		return nCount;
	}
	
	@Override
	public int getCount() {
		return mListObject.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mListObject.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		
		E object = mListObject.get(position);
		
		boolean bShouldHandle = false;
		for(CommonViewProvider provider : mListViewProvider){
			if(provider.acceptHandle(object)){
				bShouldHandle = true;
				// The list recycles views by type, and type equals the provider index, so
				// convertView is one this provider built earlier or null.
				result = provider.getView(object, convertView, parent);
				break;
			}
		}
		
		// The default provider gets the unaccepted type, so it also receives only views it built
		// itself.
		if(bShouldHandle == false){
			CommonViewProvider p = getDefaultViewProvider();
			result = p.getView(object, convertView, parent);
		}
		
		return result;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		
		// A list view registers when the adapter is attached. From then on the view types it was
		// told about must not change.
		mCanAddProvider = false;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		
		mCanAddProvider = true;
	}
	
	public void addViewProvider(CommonViewProvider p) {
		if(mCanAddProvider) {
			mListViewProvider.add(p);
		}
	}
	
	public void removeViewProvider(CommonViewProvider p) {
		if(mCanAddProvider) {
			mListViewProvider.remove(p);
		}
	}
	
	public void clearViewProvider(){
		if(mCanAddProvider) {
			mListViewProvider.clear();
		}
	}
	public void addItem(E list) {
		mListObject.add(list);
		notifyDataSetChanged();
	}
	
	public void addAllItem(List<E> list) {
		mListObject.addAll(list);
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		// Goes through replaceAllItem with null, which just empties the list and notifies.
		replaceAllItem(null);
	}
	
	public void clear() {
		mListObject.clear();
		notifyDataSetChanged();
	}
	
	public void replaceAllItem(List<E> list) {
		mListObject.clear();
		if(list != null) {
			mListObject.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public void removeItem(E object) {
		// Removes only the first equal element and notifies even when nothing matched.
		mListObject.remove(object);
		notifyDataSetChanged();
	}
	
	public void removeItemById(String id){
		if(mListObject.size()>0){
			// Only the first item is checked, then items that are not IDObject are skipped. The loop breaks
			// right after the removal, so the iterator is never used on the changed list.
			if(getItem(0) instanceof IDObject){
				int index = 0;
				for(E o:mListObject){
					if(!(o instanceof IDObject)){
						index++;
						continue;
					}
					IDObject ido = (IDObject)o;
					if(ido.getId().equals(id)){
						// At most one item is removed, the first whose getId equals id. An empty
						// list or an id with no match changes nothing and sends no notification.
						mListObject.remove(index);
						notifyDataSetChanged();
						break;
					}
					index++;
				}
			}
		}
	}
	
	protected abstract CommonViewProvider getDefaultViewProvider();
	
	public interface CommonViewProvider{
		public View getView(Object object,View convertView,ViewGroup parent);
		public boolean acceptHandle(Object object);
	}
	
	/**
	 * On a new view, getView calls onCreateConvertView, onCreateCommonViewHolder and
	 * onSetCommonViewHolder once and stores the holder as the view's tag. A recycled view reads
	 * the holder back from the tag. onUpdateUI runs on every call.
	 */
	public static abstract class BaseViewProvider implements CommonViewProvider{
		
		protected static class CommonViewHolder{
			
		}
		
		@Override
		public View getView(Object object, View convertView, ViewGroup parent) {
			CommonViewHolder holder;
			if(convertView == null){
				convertView = onCreateConvertView(parent.getContext());
				
				holder = onCreateCommonViewHolder(convertView);
				onSetCommonViewHolder(convertView, holder, object);
				
				convertView.setTag(holder);
			}else{
				holder = (CommonViewHolder)convertView.getTag();
			}
			
			try {
				// An exception here is printed and the view is still returned, so a recycled view
				// may keep bindings from its previous item.
				onUpdateUI(convertView, holder, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		public abstract  View onCreateConvertView(Context context);
		
		public abstract CommonViewHolder onCreateCommonViewHolder(View convertView);
		/**
		 * Optional hook that runs once per created view, with the item that caused the creation,
		 * before the holder is stored as the tag.
		 */
		public void onSetCommonViewHolder(View convertView,CommonViewHolder viewHolder,Object object){}
		
		public abstract void onUpdateUI(View convertView,CommonViewHolder viewHolder,Object object)throws Exception;
	}
}
