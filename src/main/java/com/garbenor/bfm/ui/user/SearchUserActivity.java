/*
 * Searches users by the text in a title-bar search box and lists the matching UserDetail results,
 * and tapping one opens its detail screen. Results come from /user/searchall through a
 * SimplePullToRefreshPlugin tied to the box, with pull-to-refresh turned off. The soft keyboard is
 * raised shortly after the screen opens and dropped as soon as the list is dragged.
 */
package com.garbenor.bfm.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.extention.search.SearchBarTitleActivityPlugin;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchUserActivity extends PullToRefreshActivity{

	@ViewInject(id=R.id.etSearch)
	EditText mEditSearch;
	
	private UserAdapter mUserAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		disableRefresh();
		setNoResultTextId(R.string.search_user_no_result);
		
		// Binds mEditSearch; this has to run before the plugin below receives that field, or the
		// plugin gets null.
		FinalActivity.initInjectedView(this);
		
		registerPlugin(new SearchBarTitleActivityPlugin());
		BUtils.setGenLineDivider(this);
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SearchUser, 
				new SimpleGetListRunner("/user/searchall", UserDetail.class));
		
		// mUserAdapter must already hold the adapter from onCreateAdapter; the plugin links the
		// load event to the search box and sends its text under the "search" key.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mUserAdapter)
						.setLoadEventCode(BFMEventCode.HTTP_SearchUser)
						.setSearchEditText(mEditSearch)
						.setSearchHttpKey("search"));
		
		getListView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		           // Only dragging hides the keyboard; returning false leaves the event to the
		           // list, so scrolling and clicks still work.
		           if (event.getAction() == MotionEvent.ACTION_MOVE) {
		                   hideInputSoft();
		           }
				return false;
			}
		});
		
		// Delayed by 200 ms instead of run directly in onCreate, since the window may not yet be
		// ready to show the soft keyboard at that point.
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

	@Override
	public ListAdapter onCreateAdapter() {
		return mUserAdapter = new UserAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only UserDetail rows open a detail screen, which receives the row's id.
		if(item instanceof UserDetail){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((UserDetail)item).getId());
		}
	}
	
    public void showInputMethod(EditText editText) {
        // The field must be focusable in touch mode, or requestFocus has no effect while the
        // device is in touch mode.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        inputManager.showSoftInput(editText, 0);
    }
    
    public void hideInputSoft(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        // Any view's window token will do, and the content view's token closes the keyboard for
        // this whole window.
        imm.hideSoftInputFromWindow(getWindow().findViewById(android.R.id.content)
                .getWindowToken(), 0);
    }
}
