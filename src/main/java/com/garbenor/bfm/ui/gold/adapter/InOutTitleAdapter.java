/*
 * Serves a single header row showing an income or spending total. The constructor inflates and
 * binds the layout, and getView always returns that one view. updateUi sets the label from the
 * type and shows the amount in yun along with a derived rmb value.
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

public class InOutTitleAdapter extends HideableAdapter{
    @ViewInject(id=R.id.tv_label_inout)
    TextView mTextViewInout;
    
    @ViewInject(id=R.id.tv_total_out_rmb)
    TextView mTextViewOutRmb;
    
    @ViewInject(id=R.id.tv_total_out_yun)
    TextView mTextViewOutYun;
    private View mConvertView;
    private Context mContext;
    public InOutTitleAdapter(Context ctx) {
        mContext = ctx;
        mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_inout_title);
        FinalActivity.initInjectedView(this,mConvertView);
        
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mConvertView;
    }
    
    public void updateUi(String type,String yun){
        // A type other than "out" or "in" leaves the label as it was.
        if("out".equals(type)){
            mTextViewInout.setText(R.string.gold_inout_label_total_out);
        }else if("in".equals(type)){
            mTextViewInout.setText(R.string.gold_inout_label_total_in);
        }
        // rmb is yun divided by 100 and passed through formatNumKeepTwo, so "1234" becomes 12.34.
        // A yun that is not a number makes Double.valueOf throw NumberFormatException.
        String rmb = BUtils.formatNumKeepTwo(Double.valueOf(yun)/ Double.valueOf(100));
        mTextViewOutYun.setText(mContext.getString(R.string.gold_inout_yun, yun));
        mTextViewOutRmb.setText(mContext.getString(R.string.gold_inout_rmb, rmb));
    }

}
