/*
 * Lists LotteryPrizeRecord entries held in the base adapter's mListObject. Each row shows the
 * prize name, the record time formatted by BUtils.getFormatTimeWith12, and a count.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.LotteryPrizeRecord;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.utils.SystemUtils;

public class LotteryPrizeListAdapter extends
        SetBaseAdapter<LotteryPrizeRecord> {

    private Context mContext;

    public LotteryPrizeListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled row is given. The child views are looked up
        // again on every call.
        if (convertView == null) {
            convertView = SystemUtils.inflate(mContext,
                    R.layout.adapter_lottery_prize_record);
        }
        TextView tvPrize = (TextView) convertView.findViewById(R.id.tv_prize);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
        LotteryPrizeRecord prize = mListObject.get(position);
        tvPrize.setText(prize.lotteryn_name);
        String date = BUtils.getFormatTimeWith12(prize.time);
        tvDate.setText(date);
        // The count shown is always the literal "1", not a value taken from the record.
        tvNum.setText(mContext.getString(R.string.gold_lottery_num,
                "1"));
        return convertView;
    }

}
