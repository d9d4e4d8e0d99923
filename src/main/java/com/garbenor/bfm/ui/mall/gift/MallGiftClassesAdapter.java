/*
 * Shows a fixed grid of eight category images as one list section and opens the gift list for the
 * tapped category. The constructor inflates one layout, injects the eight ImageViews by id and
 * collects them in order in mViewList, so list index i always means image i. updateUi stores the
 * categories and loads each one's picture into the image at the same index. onClick turns the
 * tapped image's id back into that index and reads the stored list, so taps only navigate after
 * updateUi has run.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.Classes;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallGiftClassesAdapter extends HideableAdapter implements View.OnClickListener {

    @ViewInject(id = R.id.iv_1)
    ImageView mImageView1;
    @ViewInject(id = R.id.iv_2)
    ImageView mImageView2;
    @ViewInject(id = R.id.iv_3)
    ImageView mImageView3;
    @ViewInject(id = R.id.iv_4)
    ImageView mImageView4;
    @ViewInject(id = R.id.iv_5)
    ImageView mImageView5;
    @ViewInject(id = R.id.iv_6)
    ImageView mImageView6;
    @ViewInject(id = R.id.iv_7)
    ImageView mImageView7;
    @ViewInject(id = R.id.iv_8)
    ImageView mImageView8;

    /**
     * Inflated once in the constructor and returned from every getView call, so this section is
     * never rebuilt or recycled.
     */
    View mConvertView;
    private Context mContext;
    private List<Classes> mClassesList;
    private View.OnClickListener mListener;
    private List<ImageView> mViewList;

    public MallGiftClassesAdapter(Context context, View.OnClickListener listener) {
        mContext = context;
        mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_mall_gift_classes);
        FinalActivity.initInjectedView(this, mConvertView);
        mViewList = new ArrayList<>();
        mViewList.add(mImageView1);mViewList.add(mImageView2);
        mViewList.add(mImageView3);mViewList.add(mImageView4);
        mViewList.add(mImageView5);mViewList.add(mImageView6);
        mViewList.add(mImageView7);mViewList.add(mImageView8);

        // All eight images send clicks to this adapter's onClick, which tells them apart by view
        // id.
        for (ImageView iv : mViewList){
            iv.setOnClickListener(this);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return mConvertView;
    }

    public void updateUi(List<Classes> list) {
        mClassesList = list;
        // Category i goes to image i, with layer_loading shown until the picture arrives.
        for (int i=0;i<list.size();i++){
            final Classes c = list.get(i);
            XApplication.setBitmap(mViewList.get(i),c.pic,R.drawable.layer_loading);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids iv_1 to iv_8 map to 0 to 7, matching the order in which the constructor filled
        // mViewList; any other id keeps position 0.
        int position = 0;
        switch (view.getId()) {
            case R.id.iv_1:
                position = 0;
                break;
            case R.id.iv_2:
                position = 1;
                break;
            case R.id.iv_3:
                position = 2;
                break;
            case R.id.iv_4:
                position = 3;
                break;
            case R.id.iv_5:
                position = 4;
                break;
            case R.id.iv_6:
                position = 5;
                break;
            case R.id.iv_7:
                position = 6;
                break;
            case R.id.iv_8:
                position = 7;
                break;
            default:
                break;
        }
        // The check covers taps before updateUi and slots with no category: with three categories,
        // a tap on iv_5 gives position 4, size 3 is not above 4, so nothing opens. The context is
        // cast to Activity, so it must be one.
        if (mClassesList != null && mClassesList.size()>position){
            MallGiftListActivity.startActivity((Activity) mContext,mClassesList.get(position).getId());
        }
    }
}
