/*
 * Lists rebates earned from fans at one level, in a pull-to-refresh list under a header that shows
 * the total amount and the fan count. Loads go through /user/getrebatebylevel, with a level
 * parameter from buildLoadEventParam that is "1" here. RebateFansTwoActivity and
 * RebateFansThreeActivity inherit everything else and override only that method. The JSON result
 * of the finished load event supplies the header values.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.RebateFansTitleAdapter;
import com.garbenor.bfm.ui.gold.adapter.RebateRecordAdapter;
import com.garbenor.bfm.ui.gold.model.RebateRecord;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RebateFansOneActivity extends PullToRefreshActivity implements 
SimplePullToRefreshPlugin.LoadEventParamProvider{
    protected RebateRecordAdapter mRecordAdapter;
    protected RebateFansTitleAdapter mTitleAdapter;
    
    private String mFansLevel = "1";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GetFansRebate,
                new SimpleGetListRunner("/user/getrebatebylevel", RebateRecord.class));
        // Every level uses the same event code and endpoint; only the parameter map selects which
        // level is returned.
        registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mRecordAdapter)
        .setLoadEventCode(BFMEventCode.HTTP_GetFansRebate)
        .setLoadEventParamProvider(this));
        setNoResultString();
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mHasTitle = false;
        ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
    }
    
    protected void setNoResultString(){
        setNoResultTextId(R.string.gold_rebate_fans_no_result);
    }

    @Override
    public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Subclasses change the level only by overriding this method, returning "2" or "3".
        map.put("level", "1");
        return map;
    }

    @Override
    public ListAdapter onCreateAdapter() {
        SectionAdapter sa = new SectionAdapter();
        sa.addSection(mTitleAdapter = new RebateFansTitleAdapter(this));
        sa.addSection(mRecordAdapter = new RebateRecordAdapter(this));
        return sa;
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (BFMEventCode.HTTP_GetFansRebate == event.getEventCode()
                && event.isSuccess()) {
            JSONObject jo = event.findReturnParam(JSONObject.class);
            // Both "total" and "fans_num" are read before updateUi is called. If fans_num is
            // missing, the JSONException is caught and neither value reaches the header. The
            // amount goes through safeNumberString, and the count is shown as returned.
            if(jo.has("total")){
                try {
                    String money = BUtils.safeNumberString(jo.getString("total"));
                    String people = jo.getString("fans_num");
                    mTitleAdapter.updateUi("fans",money, people);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
