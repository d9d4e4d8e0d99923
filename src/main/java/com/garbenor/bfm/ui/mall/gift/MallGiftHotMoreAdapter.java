/*
 * Single-row list section showing a more bar below the hot goods; the layout is inflated once and
 * returned for every position.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallGiftHotMoreAdapter extends HideableAdapter {

    @ViewInject(id = R.id.fl_more)
    FrameLayout mFrameLayout;
    private Context mContext;
    private View mConvertView;

    public MallGiftHotMoreAdapter(Context context, View.OnClickListener listener) {
        mContext = context;
        mConvertView = SystemUtils.inflate(mContext,R.layout.adapter_mall_gift_hot_more);
        FinalActivity.initInjectedView(this,mConvertView);
        // The caller's listener handles the tap, and it can only be attached after injection has
        // filled mFrameLayout from the inflated view.
        mFrameLayout.setOnClickListener(listener);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return mConvertView;
    }
}
