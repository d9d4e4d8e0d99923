/*
 * Shows a titled block in one row: another ListAdapter is embedded in an inner ListView. getView
 * styles and fills the title, binds the inner adapter, routes its item clicks through this
 * adapter, and then fixes the inner list's height from its rows. When the inner adapter is empty,
 * the title is hidden but the list is still bound.
 */
package com.garbenor.bfm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

public class LabelListAdapter extends HideableAdapter implements AdapterView.OnItemClickListener {
    private Context mContext;
    private String labelName;
    private ListAdapter listAdapter;
    private OnListItemClickListener listener;

    private int mTitleTextColor;
    private int mTitleTextSize;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;


    public interface OnListItemClickListener {
        void onListItemClick(AdapterView<?> parent, Object item, int position);
    }

    public LabelListAdapter(Context context, String labelName, ListAdapter listAdapter) {
        this.mContext = context;
        this.labelName = labelName;
        this.listAdapter = listAdapter;
    }

    /**
     * A value of zero keeps the layout's size. The one-argument setTextSize reads the value as sp.
     */
    public void setTitleTextSize(int textSize) {
        mTitleTextSize = textSize;
    }

    /**
     * A value of zero is treated as unset, and the layout's own colour is kept.
     */
    public void setTitleTextColor(int textColor) {
        mTitleTextColor = textColor;
    }

    /**
     * The arguments are in dp and are converted to pixels here, using the constructor's context.
     * Padding is always applied, so if this method is never called the title gets zero padding.
     */
    public void setTitleTextPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = SystemUtils.dipToPixel(mContext, paddingLeft);
        this.paddingTop = SystemUtils.dipToPixel(mContext, paddingTop);
        this.paddingRight = SystemUtils.dipToPixel(mContext, paddingRight);
        this.paddingBottom = SystemUtils.dipToPixel(mContext, paddingBottom);
    
    }

    @Override
    public View getView(
        int position, View convertView, ViewGroup parent) {
        // Only the inflate is skipped for a recycled view. The views are looked up and everything
        // is rebound on each call.
        if (convertView == null) {
            convertView = SystemUtils.inflate(mContext, R.layout.adapter_label_list);
        }
        TextView label = (TextView) convertView.findViewById(R.id.label_list_tv);
        ListView list = (ListView) convertView.findViewById(R.id.label_list_lv);
        if (listAdapter.isEmpty()) {
            label.setVisibility(View.GONE);
        } else {
            if(mTitleTextColor!=0){
            	label.setTextColor(mTitleTextColor);
            }
            if(mTitleTextSize!=0){
            	label.setTextSize(mTitleTextSize);
            }
            label.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            label.setText(labelName);
            label.setVisibility(View.VISIBLE);
        }
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(this);
        setListViewHeight(list);
        return convertView;
    }

    /**
     * Sets the ListView's height to the total height of all its items,
     * so it can be shown in full inside another scrolling container.
     */
    private void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter != null) {
            int totalHeight = 0;
            int len = listAdapter.getCount();
            // Each row is built fresh, with no recycled view, and measured with unspecified specs
            // (0, 0), so its height comes from its own content.
            for (int i = 0; i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                // listAdapter.getView(i, null, listView)得到每一个子项(一行)
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View的宽、高
                listItem.measure(0, 0);
                // 把所有子项的高度,累加
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // One divider is added between each pair of rows. For example, three 48px rows with
            // 1px dividers give 144 + 2 = 146. Math.max keeps an empty list at zero.
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            // 设置ListView的参数
            listView.setLayoutParams(params);
        }
    }

    public void setItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(
        AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent, so it is the inner adapter's object at that position.
        // Without a listener the click is dropped.
        if (listener != null) {
            listener.onListItemClick(parent, parent.getItemAtPosition(position), position);
        }
    }

}
