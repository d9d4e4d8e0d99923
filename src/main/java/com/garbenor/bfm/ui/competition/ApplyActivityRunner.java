/*
 * Sends a competition application as a POST to "/activity/apply", using the ApplyInfo found in the
 * event's parameters. Activity, name and manifesto are always added. The four optional fields are
 * added only when they are non-empty, so a null or "" value is omitted rather than sent blank.
 */
package com.garbenor.bfm.ui.competition;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

public class ApplyActivityRunner extends XHttpRunner{

    @Override
    public void onEventRun(Event event) throws Exception {
    	
    	ApplyInfo applyInfo = event.findParam(ApplyInfo.class);
        RequestParams params = new RequestParams();
        params.add("activity", applyInfo.activity);
        params.add("name", applyInfo.name);
        params.add("manifesto", applyInfo.manifesto);
        if(!TextUtils.isEmpty(applyInfo.product_id)){
        	params.add("product_id", applyInfo.product_id);
        }
        if(!TextUtils.isEmpty(applyInfo.video_url)){
        	params.add("video_url", applyInfo.video_url);
        }
        if(!TextUtils.isEmpty(applyInfo.pic)){
        	params.add("pic", applyInfo.pic);
        }
        if(!TextUtils.isEmpty(applyInfo.pic_arr)){
        	params.add("pic_arr", applyInfo.pic_arr);
        }
        doPost(event, "/activity/apply", params);
        // Success is marked only when doPost returns without throwing, since any exception
        // propagates out of onEventRun.
        event.setSuccess(true);
    }

}
