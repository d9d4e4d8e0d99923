/*
 * Wraps another ListAdapter so that each of its rows sits inside a swipe layout with a delete
 * view. getView inflates or reuses the swipe frame, registers it with the item manager, and fills
 * the frame's second child through the base class getView. A click on the delete view may close
 * the open rows and is then passed to the caller's listener, with the row's item as the view's
 * tag. Open/close and mode calls go to the item manager. Sticky-header calls go to the wrapped
 * adapter when it implements StickyHeader.
 */
package com.garbenor.bfm.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.impl.SwipeItemMangerImpl;
import com.daimajia.swipe.impl.SwipeItemMangerImpl.Mode;
import com.daimajia.swipe.interf.SwipeAdapterInterface;
import com.daimajia.swipe.interf.SwipeItemMangerInterface;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class SwipeAdapterWrapper extends AdapterWrapper implements SwipeItemMangerInterface
,SwipeAdapterInterface
,OnClickListener
,StickyHeader
{

	private ListAdapter mWrappedAdapter;
	private SwipeItemMangerImpl mItemManager = new SwipeItemMangerImpl(this);
	private SwipeEnableCallback mSwipeEnableCallback;
	private OnClickListener mOnClickListener;
	private boolean mIsClickDeleteClose = true;
	
	public SwipeAdapterWrapper(ListAdapter wrapped) {
		super(wrapped);
		mWrappedAdapter = wrapped;
	}

	public SwipeAdapterWrapper setSwipeEnableCallback(SwipeEnableCallback cb){
		mSwipeEnableCallback = cb;
		return this;
	}
	
	public SwipeAdapterWrapper setOnClickListener(OnClickListener listener){
		mOnClickListener = listener;
		return this;
	}
	public SwipeAdapterWrapper setIsClickDeleteClose(boolean b){
		mIsClickDeleteClose = b;
		return this;
	}
	
	/**
	 * Asked on each bind with the row's position; returning false blocks swiping for that row.
	 * Without a callback, a recycled frame keeps whatever swipe setting it had before.
	 */
	public interface SwipeEnableCallback{
		public boolean isSwipeEnable(int pos);
	}

	@Override
	public boolean isItemViewTypeSticky(int viewType) {
		// A wrapped adapter that is not a StickyHeader marks no type as sticky and supplies no
		// header view.
		return (mWrappedAdapter instanceof StickyHeader) ?
				((StickyHeader)mWrappedAdapter).isItemViewTypeSticky(viewType) : false;
	}

	@Override
	public View getStickyHeaderView(View convertView, int viewType, int index, ViewGroup parent) {
		return (mWrappedAdapter instanceof StickyHeader) ?
				((StickyHeader)mWrappedAdapter).getStickyHeaderView(convertView, viewType, index, parent) : null;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new frame is registered with the manager. A recycled frame is moved to its new
		// position, and all open rows are smoothly closed.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_swip);
			mItemManager.initialize(convertView, position);
		}else{
			mItemManager.updateConvertView(convertView, position);
			mItemManager.closeAll(true);
		}
		final SwipeLayout sl = (SwipeLayout) convertView;
		View viewDel = sl.findViewById(R.id.viewDelete);
		viewDel.setOnClickListener(this);
		// The delete view's tag holds this row's item, so the listener can read it from the view
		// it receives.
		viewDel.setTag(getItem(position));
		if (mSwipeEnableCallback != null) {
			sl.setSwipeEnabled(mSwipeEnableCallback.isSwipeEnable(position));
		}
		
		// Child 1 is the wrapped adapter's row. If it is missing, it is created and added.
		// Otherwise it is passed in to be refilled, and the returned view is ignored.
		View v = sl.getChildAt(1);
		if(v == null){
			v = super.getView(position, v, sl);
			sl.addView(v);
		}else{
			super.getView(position, v, sl);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// By default, every open row closes before the caller's listener runs.
		if(mIsClickDeleteClose){
			closeAll(true);
		}
		if(mOnClickListener != null){
			mOnClickListener.onClick(v);
		}
	}

	/**
	 * {@link SwipeItemMangerImpl}
	 */
	@Override
	public void openItem(int position) {
		mItemManager.openItem(position);
	}

	@Override
	public void closeItem(int position) {
		mItemManager.closeItem(position);
	}

	@Override
	public void closeAll(boolean smooth) {
		mItemManager.closeAll(smooth);
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		mItemManager.closeAllExcept(layout);
	}

	@Override
	public List<Integer> getOpenItems() {
		return mItemManager.getOpenItems();
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		return mItemManager.getOpenLayouts();
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		mItemManager.removeShownLayouts(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return mItemManager.isOpen(position);
	}

	@Override
	public Mode getMode() {
		return mItemManager.getMode();
	}

	@Override
	public void setMode(Mode mode) {
		mItemManager.setMode(mode);
	}

	/**
	 * {@link SwipeAdapterInterface}
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.sl;
	}
	
}
