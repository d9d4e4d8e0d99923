/*
 * Sends the fields of one wish as a POST to /wish/add. When the reply reports ok, it returns the
 * new wish id through the event and marks the event successful. The WishInfo must be the first
 * event parameter, because the cast at the top depends on it.
 */
package com.garbenor.bfm.ui.wish;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.ui.wish.model.WishInfo;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import org.json.JSONObject;

public class AddOrChangeWishRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
        WishInfo wishinfo = (WishInfo)event.getParamAtIndex(0);

		RequestParams params = new RequestParams();
		params.put("pic", wishinfo.pic);
        params.put("video_url", wishinfo.video_url);
		params.put("pic_arr", wishinfo.getPicArr());
		params.put("name", wishinfo.name);
		params.put("type", wishinfo.type);
        params.put("end_date", wishinfo.date);
		params.put("desc", wishinfo.desc);
        // goods_id is sent only when it is non-empty, while the other goods fields are put
        // unconditionally.
        if(!TextUtils.isEmpty(wishinfo.goods_id)) {
            params.put("goods_id", wishinfo.goods_id);
        }
        params.put("goods_pic" , wishinfo.goods_pic);
        params.put("goods_price" , wishinfo.goods_price);
        params.put("goods_name" , wishinfo.goods_name);
        params.put("total_num" , wishinfo.total_num);

        JSONObject jo = doPost(event, "/wish/add", params);
        // If ok is false, the event stays unsuccessful and no id is added. If the ok or id key is
        // missing, a JSONException is thrown and leaves through the throws clause.
        if(jo.getBoolean("ok")){
            event.addReturnParam(jo.getString("id"));
			event.setSuccess(true);
        }
	}
}
