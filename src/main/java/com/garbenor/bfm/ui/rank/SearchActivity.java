/*
 * Live search screen that reacts to every edit of the search box. Each trimmed, non-empty text
 * fires three requests, for users, productions and matches, and their results fill three grid
 * sections of one list. Each grid has its own title bar and spacers. onCreateAdapter builds the
 * sections, the show and hide helpers toggle the decoration around each grid, and onEventRunEnd
 * writes results back. When all three grids are empty, onEventRunEnd also shows a covering
 * no-result view. Tapping a grid item opens its detail screen; tapping a String item that matches
 * a section title opens the full list for the current key.
 */
package com.garbenor.bfm.ui.rank;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.TitleBarAdapter;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.user.Production;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.user.VideoAdapter;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.extention.adapter.BlankGradientAdapter;
import com.garbenor.extention.search.SearchBarTitleActivityPlugin;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity extends PullToRefreshActivity implements TextWatcher{
	
	/**
	 * Filled by FinalActivity.initInjectedView in onCreate and null before that call.
	 */
	@ViewInject(id=R.id.etSearch)
	EditText mEditSearch;

	/**
	 * These three content adapters' item lists decide which sections are shown and whether the
	 * no-result cover appears.
	 */
	private SearchUserAdapter mSearchUserAdapter;
	private VideoAdapter mSearchProductionAdapter;
	private SearchMatchAdapter mSearchMatchAdapter;

	/**
	 * Decoration around the user grid: a gradient strip above and a reversed one below, a title
	 * bar, and a 10dp gap before the next group, all shown or hidden together.
	 */
	private BlankGradientAdapter mUserBlankGradientAdapterTop;
	private BlankGradientAdapter mUserBlankGradientAdapterBottom;
	private TitleBarAdapter mUserTitleBarAdapter;
	private BlankAdapter mUserBlankAdapter;

	private BlankGradientAdapter mProductionBlankGradientAdapterTop;
	private BlankGradientAdapter mProductionBlankGradientAdapterBottom;
	private TitleBarAdapter mProductionTitleBarAdapter;
	private BlankAdapter mProductionBlankAdapter;

	/**
	 * The match group has no trailing blank gap, since it is the last section in the list.
	 */
	private BlankGradientAdapter mMatchBlankGradientAdapterTop;
	private BlankGradientAdapter mMatchBlankGradientAdapterBottom;
	private TitleBarAdapter mMatchTitleBarAdapter;
	
	/**
	 * The latest trimmed search text. It is passed as the id to the full-list screens and checked
	 * when responses arrive.
	 */
	private String mKey;
	private View mNoResultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads are driven by afterTextChanged rather than by pulling the list.
		disableRefresh();
		setNoResultTextId(R.string.search_user_no_result);
		
		// Must run before mEditSearch is used below, because the field is only injected here.
		FinalActivity.initInjectedView(this);
		
		mEditSearch.setHint(R.string.search_hint);
		mEditSearch.addTextChangedListener(this);

		registerPlugin(new SearchBarTitleActivityPlugin());
		BUtils.setGenLineDivider(this);
		
		// The user endpoint takes a different parameter name from the other two; buildHttpValues
		// picks it.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SearchUser, 
				new SimpleGetListRunner("/user/searchall", UserDetail.class));
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SearchProduction, 
				new SimpleGetListRunner("/production/search", Production.class));

		mEventManager.registerEventRunner(BFMEventCode.HTTP_SearchMatch, 
				new SimpleGetListRunner("/activity/search",Match.class));

		// All decoration starts hidden so the list shows no titles before a search. These fields
		// are set in onCreateAdapter, so that method must already have run within super.onCreate.
		hideUserAdapters();
		hideProductionAdapters();
		hideMatchAdapters();
		
		// The cover is added after the content, so it lies over the list, starting 48dp from the
		// top.
		addNoResultCoverView();
		
		// Returning false leaves the touch to the list, so scrolling still works while any drag
		// (ACTION_MOVE) closes the keyboard.
		getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction()==MotionEvent.ACTION_MOVE){
            		hideInputSoft();
            	}
                return false;
            }
        });
		
		// Delayed by 200 ms so the keyboard request comes after the window is set up;
		// showSoftInput can be ignored before the view's window has focus.
		mEditSearch.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showInputMethod(mEditSearch);
			}
		}, 200);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_search;
	}
	
	/**
	 * A full-size overlay (-1 is MATCH_PARENT) that starts invisible; setNoResultView toggles it.
	 */
	protected void addNoResultCoverView(){
    	mNoResultView = SystemUtils.inflate(this, R.layout.view_no_result_draft);
    	((TextView)mNoResultView.findViewById(R.id.tvNoResult)).setText(R.string.search_user_no_result);
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
    	lp.topMargin = SystemUtils.dipToPixel(this, 48);
    	addContentView(mNoResultView, lp);
    	mNoResultView.setVisibility(View.INVISIBLE);
    }
	
	/**
	 * Visible only when all three adapters are empty; any one non-empty list hides it.
	 */
	private void setNoResultView(){
    	if(mSearchUserAdapter.getAllItem().isEmpty()
    			&&mSearchProductionAdapter.getAllItem().isEmpty()
    			&&mSearchMatchAdapter.getAllItem().isEmpty()){
    		mNoResultView.setVisibility(View.VISIBLE);
    	}else{
    		mNoResultView.setVisibility(View.INVISIBLE);
    	}
    }

	@Override
	public ListAdapter onCreateAdapter() {
		// Each group is, in order, a top gradient, a title bar, a grid, a reversed bottom gradient
		// and a 10dp gap. Users sit in rows of 4 with 5dp spacing; productions and matches sit in
		// rows of 3 with 8dp spacing.
		SectionAdapter sa = new SectionAdapter();
		
		mUserBlankGradientAdapterTop = new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2));
		sa.addSection(mUserBlankGradientAdapterTop);
		mUserTitleBarAdapter = new TitleBarAdapter(this).setName(R.string.search_bar_user);
		sa.addSection(mUserTitleBarAdapter);
		// The wrapper reports taps to onGridItemClicked, and the position it passes is used
		// directly with the wrapped adapter's getItem.
		sa.addSection(new GridAdapterWrapper(mSearchUserAdapter = new SearchUserAdapter(), 4)
				.setHorizontalSpace(SystemUtils.dipToPixel(this, 5))
				.setVerticalSpace(SystemUtils.dipToPixel(this, 5))
				.setOnGridItemClickListener(this)
		);
		mUserBlankGradientAdapterBottom = new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2));
		mUserBlankGradientAdapterBottom.setReverse(true);
		sa.addSection(mUserBlankGradientAdapterBottom);

		mUserBlankAdapter = new BlankAdapter(SystemUtils.dipToPixel(this, 10));
		sa.addSection(mUserBlankAdapter);

		mProductionBlankGradientAdapterTop = new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2));
		sa.addSection(mProductionBlankGradientAdapterTop);
		mProductionTitleBarAdapter = new TitleBarAdapter(this).setName(R.string.search_bar_production);
		sa.addSection(mProductionTitleBarAdapter);
		sa.addSection(new GridAdapterWrapper(mSearchProductionAdapter = new VideoAdapter(), 3)
				.setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
				.setVerticalSpace(SystemUtils.dipToPixel(this, 8))
				.setOnGridItemClickListener(this));
		mProductionBlankGradientAdapterBottom = new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2));
		mProductionBlankGradientAdapterBottom.setReverse(true);
		sa.addSection(mProductionBlankGradientAdapterBottom);

		mProductionBlankAdapter = new BlankAdapter(SystemUtils.dipToPixel(this, 10));
		sa.addSection(mProductionBlankAdapter);

		mMatchBlankGradientAdapterTop = new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2));
		sa.addSection(mMatchBlankGradientAdapterTop);
		
		mMatchTitleBarAdapter = new TitleBarAdapter(this).setName(R.string.search_bar_match);
		sa.addSection(mMatchTitleBarAdapter);
		sa.addSection(new GridAdapterWrapper(mSearchMatchAdapter = new SearchMatchAdapter(), 3)
				.setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
				.setVerticalSpace(SystemUtils.dipToPixel(this, 8))
				.setOnGridItemClickListener(this)
		);

		mMatchBlankGradientAdapterBottom = new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2));
		mMatchBlankGradientAdapterBottom.setReverse(true);
		sa.addSection(mMatchBlankGradientAdapterBottom);

		return sa;
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View v, int position) {
		// The section is found by comparing the wrapped adapter by reference. The item is then
		// cast to that section's type, and its id opens the matching detail screen.
		if(wrapper.getWrappedAdapter()==mSearchUserAdapter){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((UserDetail)mSearchUserAdapter.getItem(position)).getId());
		}else if(wrapper.getWrappedAdapter() == mSearchProductionAdapter){
			SystemUtils.launchIDActivity(this, VideoDetailActivity.class,((Production)mSearchProductionAdapter.getItem(position)).getId());
		}else if(wrapper.getWrappedAdapter() == mSearchMatchAdapter){
			SystemUtils.launchIDActivity(this, MatchDetailActivity.class, ((Match)mSearchMatchAdapter.getItem(position)).getId());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		// Only String items are handled. Each is compared with the three section titles to choose
		// the full-list screen, which receives the current key as its id.
		if(item instanceof String){
			String s = (String)item;
			if(BUtils.textEquals(s, R.string.search_bar_user)){
				SystemUtils.launchIDActivity(this, RelativeUserListActivity.class, mKey);
			}else if(BUtils.textEquals(s, R.string.search_bar_production)){
				SystemUtils.launchIDActivity(this, RelativeProductionListActivity.class, mKey);
			}else if(BUtils.textEquals(s, R.string.search_bar_match)){
				SystemUtils.launchIDActivity(this, RelativeMatchListActivity.class, mKey);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming makes whitespace-only input count as empty, which clears every section.
		String key = s.toString().trim();
		mKey = key;
		// Every change sends all three requests: users with the "search" parameter, productions
		// and matches with "k".
		if(!TextUtils.isEmpty(key)){
			pushEvent(BFMEventCode.HTTP_SearchUser, buildHttpValues(key,true));
			pushEvent(BFMEventCode.HTTP_SearchProduction, buildHttpValues(key,false));
			pushEvent(BFMEventCode.HTTP_SearchMatch, buildHttpValues(key,false));
		}else{
			// Responses to requests already sent can still arrive after this; onEventRunEnd clears
			// again if mKey is empty by then.
			mSearchUserAdapter.clear();
			mSearchProductionAdapter.clear();
			mSearchMatchAdapter.clear();
			hideUserAdapters();
			hideProductionAdapters();
			hideMatchAdapters();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Each branch passes the result through BUtils.getSeveralObjects with its grid's column
		// count (4 for users, 3 for the others). It then replaces the adapter content and shows or
		// hides the section by whether the list is empty. A failed event leaves that section
		// unchanged.
		if(event.getEventCode() == BFMEventCode.HTTP_SearchUser){
			if(event.isSuccess()){
				@SuppressWarnings("unchecked")
				List<UserDetail> list = BUtils.getSeveralObjects(event.findReturnParam(List.class),4);
				mSearchUserAdapter.replaceAll(list);
				if(!list.isEmpty()){
					showUserAdapters();
				}else{
					hideUserAdapters();
				}
				
				// If the box was cleared after this request went out, the result is dropped again
				// so an empty box still shows nothing.
				if(TextUtils.isEmpty(mKey)){
					mSearchUserAdapter.clear();
					hideUserAdapters();
				}
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_SearchProduction){
			if(event.isSuccess()){
				@SuppressWarnings("unchecked")
				List<Production> list = BUtils.getSeveralObjects(event.findReturnParam(List.class),3);
				mSearchProductionAdapter.replaceAll(list);
				if(!list.isEmpty()){
					showProductionAdapters();
				}else{
					hideProductionAdapters();
				}
				
				if(TextUtils.isEmpty(mKey)){
					mSearchProductionAdapter.clear();
					hideProductionAdapters();
				}
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_SearchMatch){
			if(event.isSuccess()){
				@SuppressWarnings("unchecked")
				List<Match> list = BUtils.getSeveralObjects(event.findReturnParam(List.class),3);
				mSearchMatchAdapter.replaceAll(list);
				if(!list.isEmpty()){
					showMatchAdapters();
				}else{
					hideMatchAdapters();
				}
				
				if(TextUtils.isEmpty(mKey)){
					mSearchMatchAdapter.clear();
					hideMatchAdapters();
				}
			}
		}
		
		// Runs after every event end, including failures and other event codes, so the cover
		// always follows the adapters' current contents.
		setNoResultView();
	}
	
	public void showUserAdapters(){
		mUserBlankGradientAdapterTop.setIsShow(true);
		mUserBlankGradientAdapterBottom.setIsShow(true);
		mUserTitleBarAdapter.setIsShow(true);
		mUserBlankAdapter.setIsShow(true);
	}
	
	public void showProductionAdapters(){
		mProductionBlankGradientAdapterTop.setIsShow(true);
		mProductionBlankGradientAdapterBottom.setIsShow(true);
		mProductionTitleBarAdapter.setIsShow(true);
		mProductionBlankAdapter.setIsShow(true);
	}
	
	/**
	 * Unlike the user and production groups, the match group has no blank adapter to toggle.
	 */
	public void showMatchAdapters(){
		mMatchBlankGradientAdapterTop.setIsShow(true);
		mMatchBlankGradientAdapterBottom.setIsShow(true);
		mMatchTitleBarAdapter.setIsShow(true);
	}
	
	public void hideUserAdapters(){
		mUserBlankGradientAdapterTop.setIsShow(false);
		mUserBlankGradientAdapterBottom.setIsShow(false);
		mUserTitleBarAdapter.setIsShow(false);
		mUserBlankAdapter.setIsShow(false);
	}
	
	public void hideProductionAdapters(){
		mProductionBlankGradientAdapterTop.setIsShow(false);
		mProductionBlankGradientAdapterBottom.setIsShow(false);
		mProductionTitleBarAdapter.setIsShow(false);
		mProductionBlankAdapter.setIsShow(false);
	}
	
	public void hideMatchAdapters(){
		mMatchBlankGradientAdapterTop.setIsShow(false);
		mMatchBlankGradientAdapterBottom.setIsShow(false);
		mMatchTitleBarAdapter.setIsShow(false);
	}
	
	/**
	 * bUser picks the parameter name: "search" for the user endpoint and "k" for productions and
	 * matches. For example, key "ab" with bUser false gives {k=ab}.
	 */
	protected HashMap<String, String> buildHttpValues(String key,boolean bUser) {
		HashMap<String, String> map = new HashMap<String, String>();
		if(bUser){
			map.put("search", key);
		}else{
			map.put("k", key);
		}
		return map;
	}
	
	/**
	 * Focusable-in-touch-mode is set first so that requestFocus can succeed in touch mode before
	 * the keyboard is asked for.
	 */
	public void showInputMethod(EditText editText){
		editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
	}
	
	public void hideInputSoft(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the content view's window token, so the keyboard closes whichever view in the
		// window holds focus.
		imm.hideSoftInputFromWindow(this.getWindow().findViewById(android.R.id.content).getWindowToken(), 0);
	}
	
	/**
	 * Grid cell for one user: an avatar with a VIP badge and a name with a sex marker. The check
	 * mark from the shared layout is always hidden. buildConvertView returns a view whose tag
	 * holds the ViewHolder.
	 */
	private static class SearchUserAdapter extends SetBaseAdapter<UserDetail>{
		private static class ViewHolder{
			@ViewInject(id=R.id.ivAvatar)
			ImageView mImageViewAvatar;
			@ViewInject(id=R.id.ivVipIcon)
			ImageView mImageViewVipIcon;
			@ViewInject(id=R.id.tvName)
			TextView mTextViewName;
			@ViewInject(id=R.id.ivCheck)
			ImageView mImageViewCheck;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = buildConvertView(ViewHolder.class, convertView, 
					parent.getContext(), R.layout.userdetail_adapter_sender_check);
			ViewHolder vh = (ViewHolder)view.getTag();
			UserDetail ud = (UserDetail)getItem(position);
			BUtils.setAvatar(vh.mImageViewAvatar, ud.thumb_pic,vh.mImageViewVipIcon,ud.is_vip);
			BUtils.setNameAndSex(vh.mTextViewName, ud.getName(), ud.sex,2);
			vh.mImageViewCheck.setVisibility(View.GONE);
			
			return view;
		}
	}
	
	/**
	 * Grid cell for one match: its picture, loaded through XApplication.setBitmap with
	 * R.drawable.default_pic as the default, and its title.
	 */
	private static class SearchMatchAdapter extends SetBaseAdapter<Match>{
		private static class ViewHolder{
			@ViewInject(id=R.id.ivPic)
			ImageView mImageViewPic;
			@ViewInject(id=R.id.tvName)
			TextView mTextViewName;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = buildConvertView(ViewHolder.class, convertView, 
					parent.getContext(), R.layout.adapter_search_common);
			ViewHolder vh = (ViewHolder)view.getTag();
			
			Match match = (Match)getItem(position);
			XApplication.setBitmap(vh.mImageViewPic, match.pic, R.drawable.default_pic);
			vh.mTextViewName.setText(match.title);
			
			return view;
		}
	}
}
