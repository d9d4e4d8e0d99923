/*
 * Wraps any ListAdapter so that each row sits inside a swipeable layout with a delete view behind
 * it. getView inflates or reuses the swipe container, registers it with a SwipeItemMangerImpl that
 * tracks open positions, then places the wrapped adapter's row as the layout's second child.
 * Delete clicks come back to this wrapper, which can close the open rows before passing the click
 * to the listener set through setOnClickListener. The item-manager interface methods all delegate
 * to the same manager.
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
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class SwipAdapterWrapper extends AdapterWrapper implements SwipeItemMangerInterface ,SwipeAdapterInterface,OnClickListener{

	public SwipAdapterWrapper(ListAdapter wrapped) {
		super(wrapped);
	}
	
	private SwipeEnableCallback mSwipeEnableCallback;
	private OnClickListener mOnClickListener;
	/**
	 * One manager holds the open and closed state for every row and is built with this wrapper as
	 * its adapter.
	 */
	private SwipeItemMangerImpl mItemManager = new SwipeItemMangerImpl(this);
	/**
	 * When true, a delete click closes the open rows with animation before the listener runs.
	 */
	private boolean mIsClickDeleteClose = true;
	
	public SwipAdapterWrapper setSwipeEnableCallback(SwipeEnableCallback cb){
		mSwipeEnableCallback = cb;
		return this;
	}
	
	public SwipAdapterWrapper setOnClickListener(OnClickListener listener){
		mOnClickListener = listener;
		return this;
	}
	
	public SwipAdapterWrapper setIsClickDeleteClose(boolean b){
		mIsClickDeleteClose = b;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_swip);
			mItemManager.initialize(convertView, position);
		}else{
			mItemManager.updateConvertView(convertView, position);
			// A recycled view may still be swiped open from its old position, so the rows are
			// closed without animation before it shows a new item.
			mItemManager.closeAll(false);
		}
		
		SwipeLayout sl = (SwipeLayout) convertView;
		View viewDel = sl.findViewById(R.id.viewDelete);
		viewDel.setOnClickListener(this);
		// One listener serves every row, so it reads the row's item from the clicked view's tag.
		viewDel.setTag(getItem(position));
		if(mSwipeEnableCallback != null){
			sl.setSwipeEnabled(mSwipeEnableCallback.isSwipeEnable(position));
		}
		
		// Child 1 holds the wrapped row once it has been added. On first use it is absent, so the
		// wrapped adapter builds a fresh row that is appended. Later calls let the adapter rebind
		// the existing row in place.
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
		if(mIsClickDeleteClose){
			closeAll(true);
		}
		if(mOnClickListener != null){
			mOnClickListener.onClick(v);
		}
	}
	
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
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same SwipeLayout id, whatever the position.
		return R.id.sl;
	}
	
	public static interface SwipeEnableCallback{
		public boolean isSwipeEnable(int position);
	}
}
