/*
 * Base for the mall list screens: a pull-to-refresh layout with no title, whose list adapter is a
 * SectionAdapter that subclasses fill in onAddSection. The adapter is wrapped for endless loading
 * by BFMXEndlessAdapter, which uses the footer_bottomload_rank footer.
 */
package com.garbenor.bfm.ui.mall;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XEndlessAdapter;

public abstract class MallBaseActivity extends PullToRefreshActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	};
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mHasTitle = false;
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_rank;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		onAddSection(sectionAdapter);
		return sectionAdapter;
	}
 
	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter listAdapter) {
		return new BFMXEndlessAdapter(this, listAdapter);
	}
	
	/**
	 * Called from onCreateAdapter with the new, empty SectionAdapter; whatever sections a subclass
	 * adds here are everything the list shows.
	 */
	protected abstract void onAddSection(SectionAdapter sectionAdapter);
	
	/**
	 * Adds nothing to XEndlessAdapter except choosing the footer layout.
	 */
	private static class BFMXEndlessAdapter extends XEndlessAdapter{

		public BFMXEndlessAdapter(Context context, ListAdapter wrapped) {
			super(context, wrapped, R.layout.footer_bottomload_rank);
		}
		
	}
}
