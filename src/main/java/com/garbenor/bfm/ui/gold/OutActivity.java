/*
 * Lists the user's outgoing gold records in a pull-to-refresh list, under a title row. Records
 * load from /user/myparticulars with type "2"; when a reply carries "count", the title section
 * shows that number together with mInOutType. setType and setNoResultString are protected hooks,
 * so a subclass can swap the type label and the empty-list text.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.InOutTitleAdapter;
import com.garbenor.bfm.ui.gold.model.InOut;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OutActivity extends PullToRefreshActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider{

	public static final String TYPE_IN = "in";
	public static final String TYPE_OUT = "out";
	
	/**
	 * Both adapters are sections of the SectionAdapter built in onCreateAdapter: the title first,
	 * the records after.
	 */
	protected InOutTitleAdapter mInOutTitleAdapter;
	protected InOutRecordAdapter mInOutRecordAdapter;
	
	protected String mInOutType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetInOutList, new SimpleGetListRunner("/user/myparticulars", InOut.class));
		
		setNoResultString();
		// Loaded records go only to the record section; the title section is updated separately in
		// onEventRunEnd.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mInOutRecordAdapter).
				setLoadEventCode(BFMEventCode.HTTP_GetInOutList).setLoadEventParamProvider(this));
		// mInOutType is read only when a list reply arrives, so setting it after the plugin is
		// registered still applies to the first load.
		setType();
	}
	
	protected void setType(){
		mInOutType = TYPE_OUT;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_inout;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		sectionAdapter.addSection(mInOutTitleAdapter = new InOutTitleAdapter(this));
		sectionAdapter.addSection(mInOutRecordAdapter = new InOutRecordAdapter(this));
		return sectionAdapter;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.HTTP_GetInOutList && event.isSuccess()) {
			JSONObject jo = event.findReturnParam(JSONObject.class);
			// Replies without "count" leave the title unchanged.
			if (jo.has("count")) {
				try {
					String numStr = BUtils.safeNumberString(jo.getString("count"));
					mInOutTitleAdapter.updateUi(mInOutType, numStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected void setNoResultString() {
		setNoResultTextId(R.string.gold_inout_out_empty);
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> values = new HashMap<String, String>();
		// The "type" value is fixed at "2" for every load and refresh.
		values.put("type", "2");
		return values;
	}
	
}
