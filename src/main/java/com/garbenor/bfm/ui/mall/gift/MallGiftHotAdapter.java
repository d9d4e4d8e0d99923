/*
 * Lists hot goods rows, each with picture, name, like count, current price, struck-through
 * original price and a like toggle. The constructor registers GoodsLikeRunner for
 * HTTP_MallGoodsLike on the shared AndroidEventManager. Each like tap flips the row's text and the
 * item's is_like at once, then pushes that event with the goods id and "like" or "dislike".
 * Tapping the row opens MallGiftDetailActivity for that goods id.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class MallGiftHotAdapter extends SetBaseAdapter<MallGoodsDetail> {

    private Context mContext;
    private View.OnClickListener mListener;

    public MallGiftHotAdapter(Context context, View.OnClickListener listener) {
        mContext = context;
        mListener = listener;

        // Registered on the singleton manager so the like pushes made from getView have a runner
        // to run them.
        AndroidEventManager.getInstance().registerEventRunner(BFMEventCode.HTTP_MallGoodsLike,new GoodsLikeRunner());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but their child views are found again on every bind.
        if (convertView == null) {
            convertView = SystemUtils.inflate(mContext, R.layout.adapter_mall_gift_hot);
        }
        LinearLayout mllItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
        ImageView mIvPic = (ImageView) convertView.findViewById(R.id.iv_pic);
        TextView mTvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView mTvLikeNum = (TextView) convertView.findViewById(R.id.tv_like_num);
        TextView mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
        TextView mTvPriceOriginal = (TextView) convertView.findViewById(R.id.tv_price_original);
        final TextView mTvLike = (TextView) convertView.findViewById(R.id.tv_like);

        final MallGoodsDetail hot = mListObject.get(position);

        XApplication.setBitmap(mIvPic,hot.thumb_pic,R.drawable.layer_loading);

        mTvName.setText(hot.name);
        mTvLikeNum.setText(mContext.getString(R.string.mall_gift_hot_like_unit,hot.like_num));
        // Prices are shown with a yuan sign prefix: price "99" shows "¥99".
        String price = "¥" + hot.price;
        mTvPrice.setText(price);
        String price_original = "¥" + hot.original_price;
        mTvPriceOriginal.setText(price_original);
        // setFlags replaces the paint's flags, so anti-aliasing is set again together with
        // strike-through.
        mTvPriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中划线

        // The text is reset from is_like on every bind, so a recycled row never keeps the previous
        // item's like state.
        if (hot.is_like){
            mTvLike.setText(R.string.mall_gift_hot_liked);
        }else {
            mTvLike.setText(R.string.mall_gift_hot_like);
        }

        // Listeners are rebuilt on every bind, so a recycled row always opens the goods at its
        // current position.
        mllItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //商品详情。
                MallGiftDetailActivity.startActivity((Activity) mContext,mListObject.get(position).getId());
            }
        });
        mTvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //喜欢。
                if (mTvLike.getText().equals(mContext.getString(R.string.mall_gift_hot_like))) {
                    mTvLike.setText(R.string.mall_gift_hot_liked);
                    hot.is_like = true;
                    AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_MallGoodsLike, hot.getId(),"like");
                } else {
                    mTvLike.setText(R.string.mall_gift_hot_like);
                    hot.is_like = false;
                    AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_MallGoodsLike,hot.getId(),"dislike");
                }
            }
        });
        return convertView;
    }


}
