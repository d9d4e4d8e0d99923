/*
 * Serves a single rebate header view. updateUi switches it between a fans layout and a detail
 * layout and shows the total money converted from hundredths.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RebateFansTitleAdapter extends HideableAdapter{
    @ViewInject(id=R.id.tv_money)
    TextView mTextViewMoney;
    
    @ViewInject(id=R.id.tv_people)
    TextView mTextViewPeople;
    
    @ViewInject(id=R.id.tv_label_total_rebate)
    TextView mTextViewTitle;
    
    @ViewInject(id=R.id.ll_tips)
    LinearLayout mLinearLayoutTips;
    
    private View mConvertView;
    private Context mContext;
    
    public RebateFansTitleAdapter(Context ctx){
        mContext = ctx;
        mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_rebate_fans_title);
        FinalActivity.initInjectedView(this, mConvertView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mConvertView;
    }
    
    public void updateUi(String type,String money,String people) {
        // "fans" hides the tips, shows the people count and uses black money text. "detail" shows
        // the tips, hides the people count and uses pink. Any other type keeps the previous
        // visibility and colour.
        if ("fans".equals(type)) {
            mLinearLayoutTips.setVisibility(View.GONE);
            mTextViewPeople.setVisibility(View.VISIBLE);
            mTextViewPeople.setText(mContext.getString(R.string.gold_rebate_unit_people, people));
            mTextViewMoney.setTextColor(mContext.getResources().getColor(R.color.text_black_2));
        }else if("detail".equals(type)){
            mLinearLayoutTips.setVisibility(View.VISIBLE);
            mTextViewPeople.setVisibility(View.GONE);
            mTextViewMoney.setTextColor(mContext.getResources().getColor(R.color.pink));
        }
        // money is divided by 100 as a float, so "2550" gives 25.5 for the format. Text that is
        // not a number throws NumberFormatException.
        mTextViewMoney.setText(mContext.getString(R.string.gold_rebate_unit_yuan, Float.valueOf(money)/100));
    }

}
