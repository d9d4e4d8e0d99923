/*
 * Renders each RebateRecord as a row with a name, an amount, a level label and a date. A record
 * with a time shows its date and is not clickable. A record without one hides the date and opens
 * RebateFansDetailActivity with its priceset_id and username.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.RebateFansDetailActivity;
import com.garbenor.bfm.ui.gold.model.RebateRecord;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.utils.SystemUtils;

public class RebateRecordAdapter extends SetBaseAdapter<RebateRecord> {
    protected Context	mContext;
    
    public RebateRecordAdapter(Context ctx){
        mContext = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field set below must also be reset when it does not apply,
        // or it keeps the previous row's value.
        if(convertView == null){
            convertView = SystemUtils.inflate(mContext, R.layout.adapter_rebate_record);
        }
        LinearLayout llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvLevel = (TextView) convertView.findViewById(R.id.tv_level);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
        
        final RebateRecord record = mListObject.get(position);
        tvName.setText(record.username);
        // Money is shown only when rebate is non-empty, else cleared. "150" becomes 1.5. A remark is joined in
        // front as text, so remark "+" with "150" gives "+1.5".
        if (!TextUtils.isEmpty(record.rebate)) {
            if (TextUtils.isEmpty(record.remark)) {
                tvMoney.setText(mContext.getString(R.string.gold_rebate_yuan,
                        Float.valueOf(record.rebate) / 100));
            } else {
                tvMoney.setText(mContext.getString(
                        R.string.gold_rebate_yuan, record.remark
                                + Float.valueOf(record.rebate) / 100));
            }
        } else {
            tvMoney.setText("");
        }
        // Only the levels "1", "2" and "3" set a label. Any other or empty level leaves whatever
        // text the recycled view held.
        if(!TextUtils.isEmpty(record.level)){
            if ("1".equals(record.level)) {
                tvLevel.setText(R.string.gold_rebate_fans_1);
            } else if ("2".equals(record.level)) {
                tvLevel.setText(R.string.gold_rebate_fans_2);
            } else if ("3".equals(record.level)) {
                tvLevel.setText(R.string.gold_rebate_fans_3);
            }
        }
        if (!TextUtils.isEmpty(record.time)) {
            tvDate.setText(BUtils.getFormatTimeWith12(record.time));
            tvDate.setVisibility(View.VISIBLE);
            // The listener is cleared for dated rows, because a recycled view may still carry one
            // from an undated row.
            llRoot.setOnClickListener(null);
        } else {
            tvDate.setVisibility(View.GONE);
            // record is captured as final, so each listener opens the detail screen for its own
            // row.
            llRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 打开新页面
                    Bundle b = new Bundle();
                    // The detail screen gets "id" and "title" from the record's priceset_id and
                    // username.
                    b.putString("id", record.priceset_id);
                    b.putString("title", record.username);
                    // mContext is cast to Activity here, so a non-Activity context throws
                    // ClassCastException when the row is clicked.
                    SystemUtils.launchActivity((Activity) mContext,
                            RebateFansDetailActivity.class, b);
                }
            });
        }
        
        return convertView;
    }

    

}
