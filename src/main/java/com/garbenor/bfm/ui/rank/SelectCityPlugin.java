/*
 * Overlays a city picker on a host XBaseActivity. On the first show it inflates a full-screen
 * layout and adds it to the activity. The list has a header (the located city, the latest city and
 * a four-column hot-city grid) followed by a letter-sorted list of city JSONObjects. Both parts
 * are filled when the HTTP_HotCity event ends successfully. Search text filters the letter-sort
 * wrapper. Every pick, whether a header label, a list row or a grid cell, goes through
 * setResultCity, which notifies the listener and hides the overlay. setActivity must run before
 * showSelectCityView, because it sets mActivity and registers the runner and handler.
 */
package com.garbenor.bfm.ui.rank;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityPlugin extends ActivityPlugin<XBaseActivity> 
implements XBaseActivity.ActivityEventHandler,SectionIndexerView.OnSectionListener,AdapterView.OnItemClickListener,
LetterSortAdpaterWrapper.OnLettersChangeListener,View.OnClickListener,GridAdapterWrapper.OnGridItemClickListener,TextWatcher{


	private OnCitySelectedListener 	mOnCitySelectedListener;
	private View mCoverView;
	private EditText mEditText;
	private ListView mListView;
	private SectionIndexerView mSectionIndexerView;
	private TextView mTextPrompt;
	private LetterSortAdpaterWrapper mLetterSortAdapter;
	private CityHeadAdapter mCityHeadAdapter;
	private CityNameAdapter mCityNameAdapter;
	private View mContentView;
	
	/**
	 * Returns this so it can be chained. Without a listener, picks are ignored and the overlay
	 * stays visible.
	 */
	public SelectCityPlugin setOnCitySelectedListener(OnCitySelectedListener onCitySelectedListener){
		mOnCitySelectedListener = onCitySelectedListener;
		return this;
	}

	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		// The runner is registered with the shared AndroidEventManager, and this plugin is
		// registered as the activity-side handler that receives the result.
		AndroidEventManager.getInstance().registerEventRunner(BFMEventCode.HTTP_HotCity, new GetCityRunner());
		activity.registerActivityEventHandler(BFMEventCode.HTTP_HotCity,this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event,
			XBaseActivity activity) {
		if(event.getEventCode() == BFMEventCode.HTTP_HotCity){
			// Results are dropped if the view was never built or was cleared, since the adapters
			// come from the same first show.
			if(event.isSuccess() && mContentView!=null){
				mContentView.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent_white));
				// Return param 0 holds the hot cities for the header grid, and param 1 holds the
				// full city list.
				List<JSONObject> hotCitys = (List<JSONObject>)event.getReturnParamAtIndex(0);
				List<JSONObject> citys = (List<JSONObject>)event.getReturnParamAtIndex(1);
				mCityHeadAdapter.updateUI(hotCitys);
				mCityNameAdapter.replaceAll(citys);
			}
		}
	}

	public boolean isShowing(){
		// An INVISIBLE overlay counts as not showing.
		return mContentView!=null&&mContentView.getVisibility() == View.VISIBLE;
	}
	
	public void showSelectCityView(){
		// The first call builds everything and requests city data. Later calls only refresh the
		// latest city and make the view visible again.
		if(mContentView==null){//创建
			mContentView = SystemUtils.inflate(mActivity,R.layout.activity_selectcity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mActivity.addContentView(mContentView, lp);
			initView();
			// The head adapter is added first, so the header comes before every lettered section.
			mLetterSortAdapter = new LetterSortAdpaterWrapper()
			.addAdapter(mCityHeadAdapter = new CityHeadAdapter(mActivity))
			.addAdapter(mCityNameAdapter = new CityNameAdapter())
			.setSectionAdapter(new CityBarAdapter());
			// This name matches what CityHeadAdapter.getItemName returns, which links the header
			// row to the wrapper's top entry.
			mLetterSortAdapter.setTopName(mActivity.getString(R.string.city_location));
			mLetterSortAdapter.setOnLettersChangeListener(this);
			mListView.setAdapter(mLetterSortAdapter);	
			// The header starts with the local city and the stored latest city before any network
			// data arrives.
			mCityHeadAdapter.updateUI(BUtils.getLocalCity(),getLatestCity());
			mActivity.pushEvent(BFMEventCode.HTTP_HotCity);
		}else{
			if(mCityHeadAdapter!=null){
				mCityHeadAdapter.updateUI(getLatestCity());
			}
			mContentView.setVisibility(View.VISIBLE);
		}
	}
	
	private String getLatestCity(){
		// Reads the "latest_location" preference and falls back to the local city when it is
		// unset.
		return BFMSharedPreferenceDefine.getStringValue("latest_location", BUtils.getLocalCity());
	}
	
	private void initView(){
		mCoverView = mContentView.findViewById(R.id.viewContentSearch);
		mCoverView.setOnClickListener(this);
		// The cancel button is hidden. Tapping the clear icon handles dismissing the search
		// instead.
		mContentView.findViewById(R.id.tvCancel).setVisibility(View.GONE);
		mContentView.findViewById(R.id.extentionSearchBar).setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
		mEditText = (EditText)mContentView.findViewById(R.id.etSearch);
		mListView = (ListView)mContentView.findViewById(R.id.lv);
		mSectionIndexerView = (SectionIndexerView)mContentView.findViewById(R.id.si);
		mTextPrompt = (TextView)mContentView.findViewById(R.id.prompt);
		mListView.setOnItemClickListener(this);
		mSectionIndexerView.setOnSectionListener(this);
		mSectionIndexerView.setTextViewPrompt(mTextPrompt);
		mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any drag on the list hides the keyboard. Returning false lets the list still
                // scroll and handle clicks.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                	hideInputSoft();
                }
                return false;
            }
        });
		mEditText.setHint(R.string.city_search);
		mEditText.addTextChangedListener(this);
		 SystemUtils.filterEnterKey(mEditText);
		// The helper clears the text from ivClean and, through its override, also toggles the
		// cover view.
		new XEditTextClearHelper(mEditText, mContentView.findViewById(R.id.ivClean));
	}
	
	public void hideSelectCityView(){
		if(mContentView!=null){
			mContentView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Only the reference is dropped. The next showSelectCityView inflates and adds a new layout
	 * and requests the cities again.
	 */
	public void hideSelectCityViewAndClear(){
		if(mContentView!=null){
			mContentView.setVisibility(View.INVISIBLE);
			mContentView = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewContentSearch){
			// Tapping the cover hides it and opens the keyboard on the search field.
			setCoverViewVisibility();
			showInputMethod(mEditText);
		}else if(v.getId()==R.id.tvCityLocation||v.getId()==R.id.tvCityLatest){
			// Both header labels carry their city name as the tag set by the
			// CityHeadAdapter.updateUI overloads.
			setResultCity((String)v.getTag());
		}
		
	}
	
	private void setCoverViewVisibility(){
		// Toggles between VISIBLE and INVISIBLE, so the clear helper's call reverses the one made
		// in onClick.
		mCoverView.setVisibility(mCoverView.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
	}
	
	@Override
	public void onSectionSelected(SectionIndexerView view, int selectedIndex) {
		int pos = mLetterSortAdapter.getLetterSectionPos(selectedIndex);
		// Selects the section position itself, so the letter bar ends up at the top.
		mListView.setSelection(pos);
	}

	@Override
	public void onLettersChanged(List<String> letters) {
		mSectionIndexerView.setSections(letters);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The text watcher is added in initView before the wrapper exists, so text changes that
		// arrive in that gap are skipped.
		if(mLetterSortAdapter!=null){
			mLetterSortAdapter.setFilterKey(String.valueOf(s));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only JSONObject items are cities. Any other item is ignored, and a city without "name"
		// is only logged.
		if(mLetterSortAdapter.getItem(position) instanceof JSONObject){
			JSONObject object = (JSONObject)mLetterSortAdapter.getItem(position);
			try {
				setResultCity(object.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v,
			int position) {
		// Only clicks from the hot-city grid are handled, because only it wraps a CityItemAdapter.
		if(gaw.getWrappedAdapter() instanceof CityItemAdapter){
			CityItemAdapter adapter = (CityItemAdapter)gaw.getWrappedAdapter();
			JSONObject object = (JSONObject)adapter.getItem(position);
			try {
				setResultCity(object.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setResultCity(String city){
		if(mOnCitySelectedListener!=null){
			// The overlay is hidden, not cleared, so a later show reuses the built view.
			mOnCitySelectedListener.onCitySelected(city);
			hideSelectCityView();
		}
	}
	
	/**
	 * 显示输入法软键盘
	 */
	public void showInputMethod(EditText editText) {
		// The field is made focusable and given focus first, so the IME has a focused view to
		// attach to.
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	/***
	 * 隐藏键盘
	 */
	public void hideInputSoft(){
    	InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);    
    	// Uses the window token of the activity's content root, so the keyboard closes whichever
    	// view holds focus.
    	imm.hideSoftInputFromWindow(mActivity.getWindow().findViewById(android.R.id.content).getWindowToken(), 0);
	}

	private static class CityBarAdapter extends SetBaseAdapter<String>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_sort_bar_city);
			}
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_bar);
			// Bar text is the section letter string at this position.
			tvName.setText(mListObject.get(position));
			return convertView;
		}
		
	}
	
	private static class CityNameAdapter extends SetBaseAdapter<JSONObject> 
												implements LetterSortAdpaterWrapper.LetterSortInterface{
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if(convertView==null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_sort_name_tr);
			}
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
			try {
				// A city without "name" keeps whatever text the recycled row showed before, and
				// the error is only logged.
				tvName.setText(mListObject.get(position).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public String getItemName(int position) {
			// A missing "name" gives an empty string instead of an exception, so getItemName
			// always returns a value.
			JSONObject object = (JSONObject)getItem(position);
			String s = "";
			try {
				s = object.getString("name");
			} catch (JSONException e) {}
			return s;
		}
		
		@Override
		public boolean isTop(int position) {
			return false;
		}
		
	}
	
	private static class CityItemAdapter extends SetBaseAdapter<JSONObject>{
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			if(convertView==null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_city_item);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tvCityItem);
			try {
				tv.setText(((JSONObject)getItem(position)).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	/**
	 * Supplies one prebuilt header view. Its location and latest-city labels call back to the
	 * outer onClick, and its hot-city grid calls back to onGridItemClicked.
	 */
	private class CityHeadAdapter extends HideableAdapter implements LetterSortAdpaterWrapper.LetterSortInterface{

		private Context mContext;
		private TextView mTextViewCityLocation;
		private TextView mTextViewCityLatest;
		private ListView mListViewCityHot;
		private View mConvertView;
		
		public CityHeadAdapter(Context context) {
			mContext = context;
			// The header is inflated once here and returned for every position, with convertView
			// ignored.
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_city_header);
			mTextViewCityLocation = (TextView)mConvertView.findViewById(R.id.tvCityLocation);
			mTextViewCityLatest = (TextView)mConvertView.findViewById(R.id.tvCityLatest);
			mListViewCityHot = (ListView)mConvertView.findViewById(R.id.lv);
			mTextViewCityLocation.setOnClickListener(SelectCityPlugin.this);
			mTextViewCityLatest.setOnClickListener(SelectCityPlugin.this);
		}
		
		@Override
		public String getItemName(int position) {
			// Returns the same city_location string that showSelectCityView passes to setTopName.
			return XApplication.getApplication().getString(R.string.city_location);
		}
		
		@Override
		public boolean isTop(int position) {
			return true;
		}
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			return mConvertView;
		}
		
		/**
		 * The tag is updated together with the text because onClick reads the city from the tag.
		 */
		public void updateUI(String latestCity){
			mTextViewCityLatest.setText(latestCity);
			mTextViewCityLatest.setTag(latestCity);
		}
		
		public void updateUI(String location,String latestCity){
			mTextViewCityLocation.setText(location);
			mTextViewCityLatest.setText(latestCity);
			mTextViewCityLocation.setTag(location);
			mTextViewCityLatest.setTag(latestCity);
		}
		
		@SuppressWarnings("unchecked")
		public void updateUI(List<JSONObject> cityHots){
			// Builds a fresh item adapter for each call and shows it in four columns, with 10dp
			// horizontal and 15dp vertical spacing. Then the nested ListView is resized from its
			// children through BUtils.
			CityItemAdapter adapter = new  CityItemAdapter();
			adapter.replaceAll(cityHots);
			mListViewCityHot.setAdapter(new GridAdapterWrapper(adapter,4)
												.setGridLayoutId(R.layout.adapter_gridwrapper_city)
												.setHorizontalSpace(SystemUtils.dipToPixel(mContext, 10))
												.setVerticalSpace(SystemUtils.dipToPixel(mContext, 15))
												.setOnGridItemClickListener(SelectCityPlugin.this));
			BUtils.setListViewHeightBasedOnChildren(mListViewCityHot);
		}
	}
	
	private class XEditTextClearHelper extends EditTextClearHelper{

		public XEditTextClearHelper(EditText editText, View x) {
			super(editText, x);
		}
		
		@Override
		public void onClick(View v) {
			// After the base clear handling, the cover view is toggled back, undoing the toggle
			// made when the search was opened.
			super.onClick(v);
			setCoverViewVisibility();
		}
		
	}
	
	/**
	 * Receives the picked city name from setResultCity.
	 */
	public interface OnCitySelectedListener{
		public void onCitySelected(String city);
	}

}
