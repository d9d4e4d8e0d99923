/*
 * Serves as the common base for ranking screens: a pull-to-refresh list headed by a search bar and
 * a scrolling marquee, with subclasses appending their own sections through onAddSection. Each
 * time a refresh event ends, it pushes HTTP_Marquee. GetMarqueenRunner then posts to "/marquee/"
 * and returns the "content" strings, which onEventRunEnd joins into the marquee text.
 */
package com.garbenor.bfm.ui.rank;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.MarqueenAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RankBaseActivity extends PullToRefreshActivity{
	
	protected MarqueenAdapter mMarqueenAdapter;
	protected SearchBarAdapter mSearchBarAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here so every subclass can push HTTP_Marquee.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_Marquee, new GetMarqueenRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The title is off by default; subclasses turn it back on after calling super.
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_rank;
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// The marquee is reloaded after each refresh event, without a progress indicator.
		pushEventNoProgress(BFMEventCode.HTTP_Marquee);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Screens that replace the base list (MyJoinedActivity) have no marquee.
		if(event.getEventCode() == BFMEventCode.HTTP_Marquee && event.isSuccess() && mMarqueenAdapter != null){
			@SuppressWarnings("unchecked")
			List<String> list = event.findReturnParam(List.class);
			StringBuffer text = new StringBuffer();
			for (String string : list) {
				// Each item is followed by the same run of spaces, so consecutive items scroll
				// apart, including after the last one.
				text.append(string).append("                ");
			}
			mMarqueenAdapter.setViewContent(text.toString());
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Section order is search bar, then marquee, then whatever the subclass adds.
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mSearchBarAdapter = new SearchBarAdapter(this));
		sa.addSection(mMarqueenAdapter = new MarqueenAdapter(this));
		onAddSection(sa);
		return sa;
	}
	
	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter wrapped) {
		// Wraps the list for endless loading with the rank-specific footer layout.
		return new BFMXEndlessAdapter(this, wrapped);
	}
	
	protected abstract void onAddSection(SectionAdapter sa);
	
	private static class GetMarqueenRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// Sends no parameters. A missing "list" or "content" key throws out of onEventRun
			// before success is set.
			JSONObject jo = doPost(event, "/marquee/", null);
			List<String> list = new ArrayList<String>();
			JSONArray ja = jo.getJSONArray("list");
			for(int i = 0 ; i < ja.length() ; i ++){
				JSONObject json = ja.getJSONObject(i);
				list.add(json.getString("content"));
			}
			event.addReturnParam(list);
			event.setSuccess(true);
		}
		
	}
	
	private static class BFMXEndlessAdapter extends XEndlessAdapter{
		public BFMXEndlessAdapter(Context context,ListAdapter wrapped){
	        super(context, wrapped,R.layout.footer_bottomload_rank);
	    }
	}
	
}
