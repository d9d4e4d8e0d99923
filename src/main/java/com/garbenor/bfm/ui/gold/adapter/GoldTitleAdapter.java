/*
 * Serves a single header row. The constructor inflates one layout and binds its name and info text
 * views, and getView returns that same view for every position, ignoring convertView. The setters
 * change that view and return this, so calls can be chained, and getItem returns whatever name is
 * currently shown.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GoldTitleAdapter extends HideableAdapter{
    protected Context 	mContext;
    protected View 		mConvertView;
    
    @ViewInject(id=R.id.tvName)
    TextView mTextViewName;
    
    @ViewInject(id=R.id.tvInfo)
    TextView mTextViewInfo;
    
    public GoldTitleAdapter(Context ctx){
        mContext = ctx;
        // The layout is inflated once here; every setter after this edits the same view instance.
        mConvertView = SystemUtils.inflate(mContext, R.layout.gold_adapter_buy_title_ex);
        FinalActivity.initInjectedView(this,mConvertView);
    }
    
    public GoldTitleAdapter setName(int id){
        mTextViewName.setText(mContext.getString(id));
        return this;
    }
    
    public GoldTitleAdapter setName(String name){
        mTextViewName.setText(name);
        return this;
    }

    public GoldTitleAdapter setNum(String num){
        // The info text is formatted from gold_buy_num with num, then the same num is handed to
        // BUtils.setColorTextView with the selected-tab colour.
        mTextViewInfo.setText(mContext.getString(R.string.gold_buy_num, num));
        BUtils.setColorTextView(mTextViewInfo, num, R.color.tab_item_color_selected, 0);
        return this;
    }
    
    public GoldTitleAdapter setNumWithUnit(String name,String unit){
        // The two parts are joined as plain text, so "30" and "min" become "30min".
        mTextViewInfo.setText(name+unit);
        BUtils.setColorTextView(mTextViewInfo, name, R.color.tab_item_color_selected, 0);
        return this;
    }
    
    public GoldTitleAdapter setInfo(int id){
        mTextViewInfo.setText(mContext.getString(id));
        return this;
    }
    
    public GoldTitleAdapter setInfoWithArrow(int id){
        mTextViewInfo.setText(mContext.getString(id));
        // Puts the arrow drawable in the right slot (the order is left, top, right, bottom).
        // Calling setInfo later does not remove it.
        mTextViewInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_arrow, 0);
        return this;
    }
    
    public GoldTitleAdapter setInfoOnClickListener(View.OnClickListener l){
    	mTextViewInfo.setOnClickListener(l);
    	return this;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mConvertView;
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the name text whatever position is asked for.
        return mTextViewName.getText().toString();
    }
}
