/*
 * Shows a letter-sorted list of city names and returns the one the user taps. On creation it
 * registers ReadCityRunner for LOCAL_ReadJSON and pushes that event. When the event succeeds,
 * onEventRunEnd puts the returned list into the city adapter. The letter-sort wrapper reports its
 * letters to the section indexer, and picking a letter there scrolls the list. Tapping a
 * NameObject row sends its name back as the "result" extra with RESULT_OK and closes the activity.
 */
package com.garbenor.bfm.ui.rank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.List;

public class SelectCityActivity extends PullToRefreshActivity 
										implements SectionIndexerView.OnSectionListener,LetterSortAdpaterWrapper.OnLettersChangeListener{

	
	protected TextView			mTextPrompt;
	protected SectionIndexerView	mSectionIndexerView;
	protected LetterSortAdpaterWrapper 	mLetterSortAdapter;
	protected CityNameAdapter	mCityNameAdapter;
	protected FrameLayout mFrameLayoutSearchBar;

	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Pull-to-refresh is off, so the list is filled only by the read event pushed at the end
		// of onCreate.
		disableRefresh();
		mFrameLayoutSearchBar = (FrameLayout)findViewById(R.id.view);
		mFrameLayoutSearchBar.setVisibility(View.GONE);
		mFrameLayoutSearchBar = (FrameLayout)findViewById(R.id.view);
		mFrameLayoutSearchBar.setVisibility(View.GONE);
		mSectionIndexerView = (SectionIndexerView)findViewById(R.id.si);
		mTextPrompt = (TextView)findViewById(R.id.prompt);
		// The indexer reports letter picks to onSectionSelected and shows the current letter in
		// the prompt TextView.
		mSectionIndexerView.setOnSectionListener(this);
		mSectionIndexerView.setTextViewPrompt(mTextPrompt);
		// The runner is registered before the push, so LOCAL_ReadJSON already has a runner when it
		// is pushed.
		mEventManager.registerEventRunner(BFMEventCode.LOCAL_ReadJSON, new ReadCityRunner());
		pushEvent(BFMEventCode.LOCAL_ReadJSON);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.select_city;
		ba.mActivityLayoutId = R.layout.activity_contactlist;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Wraps a single city adapter and uses BarAdapter to draw the letter bars. The intent's
		// "data" extra is the city name that CityNameAdapter highlights. mCityNameAdapter is kept
		// here because onEventRunEnd fills it later.
		mLetterSortAdapter = new LetterSortAdpaterWrapper()
		.addAdapter(mCityNameAdapter = new CityNameAdapter()
		.setSelectCity(getIntent().getStringExtra("data")))
		.setSectionAdapter(new BarAdapter()).setOnLettersChangeListener(this);	
		return mLetterSortAdapter;
	}
	
	private static class BarAdapter extends SetBaseAdapter<String>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_sort_bar);
			}
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_bar);
			tvName.setText((String)getItem(position));
			return convertView;
		}
		
	}
	/**
	 * Draws NameObject rows and gives the wrapper each row's name through getItemName.
	 */
	private static class CityNameAdapter extends SetBaseAdapter<NameObject> implements LetterSortAdpaterWrapper.LetterSortInterface{

		private String mSelectCity;
		public CityNameAdapter setSelectCity(String selectCity){
			mSelectCity = selectCity;
			return this;
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if(convertView==null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_sort_name);
			}
			NameObject nameClass = (NameObject)getItem(position);
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
			// The background is set on every call, both for a match and otherwise, because
			// convertView may be a recycled row that was highlighted before.
			if(nameClass.getName().equals(mSelectCity)){
				convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white_pressed));
			}else{
				convertView.setBackgroundResource(R.drawable.selector_btn_bg);
			}
			tvName.setText(nameClass.getName());
			return convertView;
		}

		@Override
		public String getItemName(int position) {
			NameObject object = (NameObject)getItem(position);
			return object.getName();
		}
		
		@Override
		public boolean isTop(int position) {
			// No city row is marked as a top entry.
			return false;
		}
		
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.LOCAL_ReadJSON){
			if(event.isSuccess()){				
				// The event's List return value replaces all items. A failed read leaves the list
				// unchanged.
				mCityNameAdapter.replaceAll(event.findReturnParam(List.class));
			}
		}
	}
	@Override
	public void onLettersChanged(List<String> letters) {
		// Guards against a letter callback that arrives before onCreate has found the indexer
		// view.
		if(mSectionIndexerView!=null){
        	mSectionIndexerView.setSections(letters);
        }
	}

	@Override
	public void onSectionSelected(SectionIndexerView view, int selectedIndex) {
		// Turns the chosen letter index into the wrapper position of that letter's section, then
		// selects the row one past it.
		int pos = mLetterSortAdapter.getLetterSectionPos(selectedIndex);
		getListView().setSelection(pos+1);
	}

	@Override
	public void onItemClick(AdapterView<?> av, Object item, View view) {
		super.onItemClick(av, item, view);
		// Only NameObject items end the screen. Any other item, such as a bar, falls through after
		// the superclass handling.
		if(item instanceof NameObject){
			NameObject no = (NameObject)item;
			Intent intent = new Intent();
			intent.putExtra("result", no.getName());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
}
