/*
 * Turns a flat list adapter into rows of mixed-size cards laid out across a fixed number of
 * columns. The wrapped adapter reports each item's column span, row span, row height and single
 * flag. getCount packs items into RowInfo rows while the data is dirty, and getView places each
 * row's items as children of one RelativeLayout, using per-column height tracking. Child views are
 * recycled through per-view-type pools, and a hashCode-to-position map lets clicks report the
 * wrapped position.
 */
package com.garbenor.bfm.ui.rank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynamicCardAdapterWrapper extends AdapterWrapper implements View.OnClickListener {

	private SpanInterface mSpanAdapter;
    private int mColumnNum;
    /**
     * Width of one column in pixels; also used as the height of one row-span unit when tracking
     * column heights.
     */
    private int mColumnWidth;
    private int mRowLayoutId;
    private int mHorizontalSpace;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterViewDelegate mAdapterViewDelegate;
    private int mVerticalSpace;
    /**
     * Maps a child view's hashCode to the wrapped position it last showed, used both for recycling
     * by type and for click reporting.
     */
    private SparseIntArray mMapViewIdToIndex = new SparseIntArray();
    private List<RowInfo> mRowInfos = new ArrayList<RowInfo>();
    private SparseArray<ViewPool<View>> mMapTypeToViewPool = new SparseArray<ViewPool<View>>();
    /**
     * Set whenever the data changes; getCount rebuilds the rows only while it is set.
     */
    private boolean isDirty = true;
	
	@SuppressLint("UseSparseArrays")
	public DynamicCardAdapterWrapper(SpanInterface wrapped,int columnNum) {
		super(wrapped);
		mSpanAdapter = wrapped;
		mColumnNum = columnNum;
		// Starts as an even split of the screen width, e.g. 1080 / 3 = 360 pixels.
		mColumnWidth = XApplication.getScreenWidth() / columnNum;
		mAdapterViewDelegate = new AdapterViewDelegate(XApplication.getApplication(), wrapped);
		mRowLayoutId = R.layout.adapter_row_wrapper;
	}
	
	public DynamicCardAdapterWrapper setRowlayoutId(int layoutId){
		mRowLayoutId = layoutId;
		return this;
	}
	
	public DynamicCardAdapterWrapper setHorizontalSpace(int space){
		mHorizontalSpace = space;
		// Reserves one gap before, between and after the columns: with width 1080, 3 columns and
		// space 15, (1080 - 4 * 15) / 3 = 340.
		mColumnWidth = (XApplication.getScreenWidth() - (mColumnNum + 1) * mHorizontalSpace) / mColumnNum;
		return this;
	}
	
	public DynamicCardAdapterWrapper setVerticalSpace(int space){
		mVerticalSpace = space;
		return this;
	}
	
	public DynamicCardAdapterWrapper setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mOnItemClickListener = listener;
		return this;
	}
	
	/**
	 * Spans are in column units; the row height is in pixels and is taken from the first item of
	 * each row when sizing children.
	 */
	public static interface SpanInterface extends ListAdapter{
		public int getRowSpan(int position);
	    public int getColumnSpan(int position);
	    public int getRowHeight(int position);
	    public boolean isSingleRow(int position);
	}
	
	@Override
	public int getCount() {
		if (isDirty) {
            isDirty = false;
            List<RowItem> ris = new ArrayList<RowItem>();
            for(int i=0,count=super.getCount();i<count;i++){
                RowItem ri = new RowItem(mSpanAdapter.getRowSpan(i), mSpanAdapter.getColumnSpan(i), i, mSpanAdapter.getRowHeight(i),mSpanAdapter.isSingleRow(i));
                ris.add(ri);
            }
            calculateItemsPerRow(ris);
        }
        // The count is the number of packed rows, not the number of wrapped items.
        return mRowInfos.size();
	}
	
	private List<RowInfo> calculateItemsPerRow(List<RowItem> itemsToAdd) {

        mRowInfos.clear();

        while (!itemsToAdd.isEmpty()) {

            final RowInfo stuffThatFit = calculateItemsForRow(itemsToAdd);
            final List<RowItem> itemsThatFit = stuffThatFit.getItems();

            // An item wider than the column count never fits any row, so packing stops there, and
            // that item and all items still left get no row.
            if (itemsThatFit.isEmpty()) {
                break;
            }

            for (RowItem entry : itemsThatFit) {
                itemsToAdd.remove(entry);
            }

            mRowInfos.add(stuffThatFit);
        }

        return mRowInfos;
    }

    private RowInfo calculateItemsForRow(List<RowItem> items) {
        return calculateItemsForRow(items, mColumnNum);
    }
    
    /**
     * Greedy fill over the items in order: area starts at the column count, each item that fits
     * subtracts colSpan * rowSpan, and items that do not fit are skipped. A taller item restarts
     * the scan with more area. E.g. 3 columns and items (col,row) (1,1),(2,2),(1,1): the first
     * takes 1 of 3, then the second raises the height to 2 and restarts with 6, and 1 + 4 + 1
     * fills it to 0, so all three share one row.
     */
    private RowInfo calculateItemsForRow(List<RowItem> items, float initialSpaceLeft) {

        final List<RowItem> itemsThatFit = new ArrayList<RowItem>();
        int currentItem = 0;
        int rowHeight = 1;
        float areaLeft = initialSpaceLeft;

        while (areaLeft > 0 && currentItem < items.size()) {
            final RowItem item = items.get(currentItem++);
            final float itemArea = item.colSpan * item.rowSpan;

            if (rowHeight < item.rowSpan) {
                itemsThatFit.clear();
                rowHeight = item.rowSpan;
                currentItem = 0;
                areaLeft = initialSpaceLeft * item.rowSpan;
                continue;
            }

            if (areaLeft >= itemArea) {

                areaLeft -= itemArea;
                itemsThatFit.add(item);
            }
        }

        return new RowInfo(rowHeight, itemsThatFit, areaLeft);
    }
    
    private DataSetObserver mObserver = new DataSetObserver() {

        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        };

        public void onInvalidated() {
            super.onInvalidated();
            notifyDataSetInvalidated();
        };
    };
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    	mIsRegistered = true;
        // Listens on the wrapped adapter with the internal observer, so its changes mark the rows
        // dirty and reach this adapter's own observers.
        mWrappedAdapter.registerDataSetObserver(mObserver);
    	superRegisterDataSetObserver(observer);
    };
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    	mIsRegistered = false;
    	mWrappedAdapter.unregisterDataSetObserver(mObserver);
        superUnregisterDataSetObserver(observer);
    };
    
    @Override
    public void notifyDataSetChanged() {
    	isDirty = true;
        super.notifyDataSetChanged();
    }
    
    /**
     * Scratch lists reused by each getView call: the pixel height filled so far in each column,
     * and unfilled one-cell gaps as (column, top).
     */
    private List<Integer> colYs = new ArrayList<Integer>();
    private List<Point> lostPoint = new ArrayList<Point>();
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	final RowInfo rowInfo = mRowInfos.get(position);
    	
    	List<Integer> groupY = null;
    	colYs.clear();//行绘制信息
        lostPoint.clear();//缺失部分信息
        
        int cols = mColumnNum;
        RelativeLayout rl = null;
        for (int j = 0; j < mColumnNum; j++) {
            colYs.add(0);//每一列的高度初始化为0
        }
        
        if(convertView != null){
        	rl = (RelativeLayout)convertView;
        	
        	// Children of a reused row go back to pools keyed by the view type of the position
        	// they last showed, so addChild can reuse them for items of the same type.
        	for (int j = 0,count=rl.getChildCount(); j < count; j++) {//将一行中已经有的子条目放入池中
        		View child = rl.getChildAt(j);
        		int viewPos = mMapViewIdToIndex.get(child.hashCode());
        		int viewType = super.getItemViewType(viewPos);
        		ViewPool<View> vp = mMapTypeToViewPool.get(viewType);
        		if (vp == null) {
                    vp = new ViewPool<View>();
                    mMapTypeToViewPool.put(viewType, vp);
                }
        		vp.put(child);
        	}
        	
        	rl.removeAllViews();
        }else{
        	rl = (RelativeLayout) LayoutInflater.from(parent.getContext())
    				.inflate(mRowLayoutId, null);
    		int paddingLeft = mHorizontalSpace;
    		int paddingTop = mVerticalSpace;
    		int paddingRight = mHorizontalSpace;
    		rl.setPadding(paddingLeft, paddingTop, paddingRight, rl.getPaddingBottom());
    		rl.setClickable(true);
        }
        
        for (int itemNum = 0; itemNum < rowInfo.getItems().size(); itemNum++) {//在每行上布局
            // 将每个条目布局放置到指定的位置
			RowItem ri = rowInfo.getItems().get(itemNum);
			final int colSpan = Math.min(ri.colSpan, mColumnNum);
            int rowSpan = ri.rowSpan;
            
            if (colSpan != 1) {
                //栏位大于一的情况
                groupY = new ArrayList<Integer>();
                // For a wide item, groupY holds the tallest covered column for each possible start
                // column: with 3 columns and colSpan 2 there are 2 starts, max(colYs[0..1]) and
                // max(colYs[1..2]).
                int tempIndex = (cols + 1) - colSpan;//可放置的起始列数
                for (int j = 0; j < tempIndex; j++) {//每个起始列取所覆盖列中的最大高度
                    groupY.add(j, Collections.max(colYs.subList(j, j + colSpan)));
                }
            } else {
                groupY = colYs;
                int minimumY;
                // A one-cell item fills the oldest gap left under an earlier wide item before any
                // column is chosen.
                if ((lostPoint.size() > 0) && (rowSpan == 1)) {//跨度等于1的 缺失的高度
                    Point point = lostPoint.get(0);
                    minimumY = point.y;
                    int shortCol = point.x;//缺失的放到前面
                    int pTop = minimumY;
                    int pLeft = mColumnWidth * shortCol;
                    int childRowSpan = rowSpan;
                    
                    int childColSpan = colSpan;
                    int paramWidth = mColumnWidth * childColSpan;
                    int paramHeight = mColumnWidth * childRowSpan;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            paramWidth, paramHeight);
                    
                    params.leftMargin = pLeft;
                    params.topMargin = pTop;
                    
                    // 获得实际的数据的条目
    				addChild(ri, rl, params, itemNum);
                    lostPoint.remove(0);
                    
                    continue;
                }
            }
            int shortCol = 0;//最短列
            if (groupY == null) {
                groupY = new ArrayList<Integer>();
            }
            
            int minimumY = Collections.min(groupY);//计算最小值以及最短列索引
            for (int k = 0, len = groupY.size(); k < len; k++) {
                if (groupY.get(k) == minimumY) {
                    shortCol = k;
                    break;
                }
            }
            int pTop = minimumY;
            int pLeft = mColumnWidth * shortCol;
            
            //高度为本行首个条目的rowHeight * 行SPAN
            int childRowSpan = rowSpan;
            int childColSpan = colSpan;
            
            RowItem checkRowItem = mRowInfos.get(position).getItems().get(0);
            
            // Width and height follow the row's first item: its single flag adds one horizontal
            // gap to the width, and its row height times this item's rowSpan gives the height.
            int paramWidth = (mColumnWidth * childColSpan) + (checkRowItem.isSingle ? mHorizontalSpace : 0);
            int paramHeight = checkRowItem.rowHeight * childRowSpan;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    paramWidth, paramHeight);

            params.leftMargin = pLeft;
            params.topMargin = pTop;
			addChild(ri, rl, params, itemNum);
            
			// Columns under a wide item that were shorter than its top leave gaps counted in whole
			// column widths: a gap of 2.5 widths yields 2 one-cell gaps, one at the column's
			// height and one a width above it.
			if (colSpan != 1){
	            for (int j = 0; j < cols; j++) {
                    if (minimumY > colYs.get(j)) {
                        int y = minimumY - colYs.get(j);//缺失的高度
                        int count = y / mColumnWidth;//缺失的几次
                        for (int k = 0; k < count; k++) {
                            List<Point> list = lostPoint;
                            int x = j;//缺失的列
                            int tempY = colYs.get(j) + mColumnWidth * k;//缺失的高度  参考列的高度
                            Point point = new Point(x, tempY);
                            list.add(point);
                        }
                    }
                } 
            }
            
            int setHeight = minimumY + mColumnWidth * childRowSpan;//设置此列的孩子高度
            // groupY has cols + 1 - colSpan entries for a wide item and cols entries for a
            // one-column item, so this recovers the item's column span, e.g. 3 + 1 - 2 = 2.
            int setSpan = cols + 1 - groupY.size();//根据此时组的大小 获取此组覆盖的栏位
            for (int j = 0; j < setSpan; j++) {
                colYs.set(shortCol + j, setHeight);//设置此组的栏位值
            }
        }
        
		return rl;
	}
	
	protected void addChild(RowItem ri,RelativeLayout rl,
			RelativeLayout.LayoutParams lp,int index){
		int viewType = super.getItemViewType(ri.index);
		ViewPool<View> vp = mMapTypeToViewPool.get(viewType);
		// 获得实际的数据的条目
		View child = super.getView(ri.index, 
				vp == null ? null : vp.get(), rl);
		// Each child reports its own clicks through this adapter, which looks up the child's
		// wrapped position.
		child.setOnClickListener(this);
		mMapViewIdToIndex.put(child.hashCode(), ri.index);
		// Every item but the first is shifted right by one horizontal gap.
		if(index > 0){//第一个就不用了
			lp.leftMargin+= mHorizontalSpace;
		}
		rl.addView(child,lp);
	}
	
	@Override
	public void onClick(View v) {
		if(mOnItemClickListener != null){
			int index = mMapViewIdToIndex.get(v.hashCode());
			// The listener gets the wrapped position, and the view's id as the id argument.
			mOnItemClickListener.onItemClick(mAdapterViewDelegate, v, index, v.getId());
		}
	}
	
	/**
	 * Minimal AdapterView passed as the parent to item click listeners, so that getAdapter returns
	 * the wrapped adapter; setAdapter and setSelection do nothing.
	 */
	private static class AdapterViewDelegate extends AdapterView<ListAdapter>{

		ListAdapter mAdapter;
		
		public AdapterViewDelegate(Context context,ListAdapter adapter) {
			super(context);
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getAdapter() {
			return mAdapter;
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
		}

		@Override
		public View getSelectedView() {
			return null;
		}

		@Override
		public void setSelection(int position) {
		}
		
	}
}
