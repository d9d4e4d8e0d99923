/*
 * Reuses the address book screen to pick a contact for a network call. It shows the search bar
 * instead of the choose view, lists contacts under letter sections, and opens NetCallActivity with
 * the chosen contact's id. While the search bar is visible, each text change shows a no-result
 * message if the list ends up empty.
 */
package com.garbenor.bfm.ui.my;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.netcall.NetCallActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMContact;
import com.garbenor.im.ui.friend.AddressBooksActivity;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CallAddressBooksActivity extends AddressBooksActivity{

	public static final int RESULT_CODE = 0x108e;
	
	@ViewInject(id=R.id.view)
	View mViewSearch;
	@ViewInject(id=R.id.viewChoose)
	View mViewChoose;
	@ViewInject(id=R.id.tv_no_result)
	TextView mTextViewNoResult;
	@ViewInject(id=R.id.tv_group_trigger)
	TextView mTextViewGroupTrigger;
	
	private InputMethodManager mIMM;
	private String mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the injected views below are touched, or they are still null.
		FinalActivity.initInjectedView(this);
		getBundle();
		// Long presses on the list then open no context menu.
		unregisterForContextMenu(getListView()); // 列表不弹出上下文菜单
		mViewChoose.setVisibility(View.GONE);
		mViewSearch.setVisibility(View.VISIBLE);
		mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}
	
	private void getBundle() {
		// Null when the launching Intent carries no "type" extra.
		mType = getIntent().getStringExtra("type");
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_addressbooks;
		ba.mTitleTextStringId = R.string.mall_gift_choose_friend;
		
	}
	
	@Override
	protected void onContactClicked(IMContact contact) {
		 Bundle bundle=new Bundle();
		 // NetCallActivity gets the contact's id in the bundle under "id".
		 bundle.putString("id", contact.getId());
		 SystemUtils.launchActivity(this, NetCallActivity.class, bundle); //去通话 另一个页面
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mContactAdapter = onCreateContactAdapter();
		mGroupAdapter = onCreateGroupAdapter();
		// The letter-sorted list wraps only the contact adapter, with a letter section adapter for
		// the headers.
		LetterSortAdpaterWrapper adapter = new LetterSortAdpaterWrapper().addAdapter(mContactAdapter).setSectionAdapter(new LetterSectionAdapter());
		mLetterSortAdapter = adapter;
		return adapter;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		if (mViewSearch != null && mViewSearch.getVisibility() == View.VISIBLE) {
            // The count is read after the super call has handled the text change, so it reflects
            // the current search text.
            if (mLetterSortAdapter.getCount() == 0) {
            	mTextViewNoResult.setVisibility(View.VISIBLE);
                mTextViewNoResult.setText(R.string.addressbooks_no_result);
            }else{
                mTextViewNoResult.setVisibility(View.GONE);
            }
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mIMM!=null){
			// The keyboard is hidden before super.onBackPressed, while the edit box's window token
			// is still valid.
			mIMM.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		super.onBackPressed();

	}
}
