/*
 * One-row list section holding a filter and sort bar: the layout is inflated once and the same
 * view is returned for every position.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallGiftFilterAdapter extends HideableAdapter {

    @ViewInject(id = R.id.fl_filter)
    FrameLayout mFrameLayoutFilter;
    @ViewInject(id = R.id.tv_filter)
    TextView mTextViewFilter;
    @ViewInject(id = R.id.fl_sort)
    FrameLayout mFrameLayoutSort;
    @ViewInject(id = R.id.tv_sort)
    TextView mTextViewSort;

    private Context mContext;
    private View mConvertView;

    public MallGiftFilterAdapter(Context context) {
        mContext = context;
        mConvertView = SystemUtils.inflate(mContext,R.layout.adapter_mall_gift_filter);
        // Injection must follow inflation because it looks up the two frames and two labels inside
        // mConvertView; no click listeners are set on them here, and updateUi does not change
        // them.
        FinalActivity.initInjectedView(this,mConvertView);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        return mConvertView;
    }

    public void updateUi(){

    }
}
