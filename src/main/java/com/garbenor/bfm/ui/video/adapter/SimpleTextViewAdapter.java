/*
 * Supplies one fixed row with a single line of text, inflated and bound by annotation injection in
 * the constructor and returned by getView for every position. setText and setMargin return the
 * adapter itself, so they can be chained right after construction.
 */
package com.garbenor.bfm.ui.video.adapter;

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

public class SimpleTextViewAdapter extends HideableAdapter{

    protected View mConvertView;
    protected Context mContext;
    
    @ViewInject(id=R.id.tv_info)
    TextView mTextView;
    
    public SimpleTextViewAdapter(Context context){
        mContext = context;
        mConvertView = SystemUtils.inflate(context, R.layout.adapter_simple_text);
        FinalActivity.initInjectedView(this, mConvertView);
    }
    
    /**
     * Only valid after the constructor's injection has filled mTextView.
     */
    public SimpleTextViewAdapter setText(String text){
        mTextView.setText(text);
        return this;
    }
    
    /**
     * Margins are given in dip and converted to pixels with the stored context. The cast below
     * requires the text view's parent to be a LinearLayout, or it throws ClassCastException.
     */
    public SimpleTextViewAdapter setMargin(int l,int t,int r,int b){
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mTextView.getLayoutParams();
        lp.leftMargin = SystemUtils.dipToPixel(mContext, l);
        lp.topMargin = SystemUtils.dipToPixel(mContext, t);
        lp.rightMargin = SystemUtils.dipToPixel(mContext, r);
        lp.bottomMargin = SystemUtils.dipToPixel(mContext, b);
        // Writing the changed params back makes the view lay itself out again with the new
        // margins.
        mTextView.setLayoutParams(lp);
        return this;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

}
