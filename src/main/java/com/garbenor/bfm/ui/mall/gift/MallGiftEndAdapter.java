/*
 * Single-row list section that shows a fixed end-of-list layout, inflated once in the constructor
 * and returned from every getView call.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;

public class MallGiftEndAdapter extends HideableAdapter {

    View mConvertView;
    private Context mContext;
    public MallGiftEndAdapter(Context context) {
        mContext = context;
        mConvertView = SystemUtils.inflate(mContext,R.layout.adapter_mall_gift_end);
        // The class declares no @ViewInject fields, so this call binds nothing here.
        FinalActivity.initInjectedView(this,mConvertView);

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        return mConvertView;
    }
}
