/*
 * Lets the user pick a contact from the inherited address book during a mall gift flow.
 * startActivity packs the type, goods detail, attachment and goods count into extras, and
 * getBundle reads them back in onCreate after view injection. In "send" mode a contact click
 * returns the contact under "user" with result code RESULT_CODE and finishes. In "invite" mode the
 * goods data and the contact go on to AddressActivity with "2", and this screen stays open. The
 * list holds contacts only, sorted by letter, with the search view shown and a no-result label
 * updated on each text change.
 */
package com.garbenor.bfm.ui.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.AddressActivity;
import com.garbenor.bfm.ui.mall.gift.mode.GoodsAttach;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMContact;
import com.garbenor.im.ui.friend.AddressBooksActivity;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallAddressBooksActivity extends AddressBooksActivity {

	/**
	 * Passed to setResult as the result code itself, not as RESULT_OK, so a caller must compare
	 * the returned code against this value.
	 */
	public static final int RESULT_CODE = 4238;

	public static final String TYPE_SEND = "send";
	public static final String TYPE_INVITE = "invite";
	
	@ViewInject(id=R.id.tv_group_trigger)
	TextView mTextViewGroupTrigger;
	@ViewInject(id=R.id.tv_no_result)
	TextView mTextViewNoResult;
	@ViewInject(id=R.id.viewChoose)
	View mViewChoose;
	@ViewInject(id=R.id.view)
	View mViewSearch;
	
	private String mType;
	private MallGoodsDetail mMallGoodsDetail;
	private GoodsAttach mGoodsAttach;
	private String mGoodsNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any @ViewInject field is used; the visibility calls just below depend on
		// it.
		FinalActivity.initInjectedView(this);
		getBundle();
		// Turns off the long-press context menu that the base address book registers on its list.
		unregisterForContextMenu(getListView());
		mViewChoose.setVisibility(View.GONE);
		mViewSearch.setVisibility(View.VISIBLE);
	}
	
	private void getBundle(){
		Intent intent = getIntent();
		mType = intent.getStringExtra("type");
		mMallGoodsDetail = (MallGoodsDetail) intent.getSerializableExtra("goods");
		mGoodsAttach = (GoodsAttach) getIntent().getSerializableExtra("attach");
		mGoodsNum = intent.getStringExtra("goods_num");
	}
	
	public static void startActivity(Activity activity,String type,MallGoodsDetail goods,GoodsAttach attach,String goodsNum){
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("goods", goods);
		bundle.putSerializable("attach",attach);
		bundle.putString("goods_num", goodsNum);
		SystemUtils.launchActivity(activity, MallAddressBooksActivity.class,bundle );
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mActivityLayoutId = R.layout.activity_addressbooks;
		attribute.mTitleTextStringId = R.string.mall_gift_choose_friend;
	}

	@Override
	protected void onContactClicked(IMContact item) {

		// A null or unrecognised type makes a contact click do nothing.
		if (mType != null) {
			if (mType.equals(TYPE_SEND)) {//赠送
				Intent intent = new Intent();
				intent.putExtra("user", item);
				setResult(RESULT_CODE, intent);
				finish();
			}else if (mType.equals(TYPE_INVITE)) {
				// The activity is not finished here, so returning from AddressActivity comes back
				// to this list.
				AddressActivity.startActivity(this, "2", mMallGoodsDetail, mGoodsAttach, mGoodsNum,item);
			}
		}
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The group adapter is still created, but only the contact adapter is added to the
		// letter-sorted wrapper, so no groups are listed.
		mContactAdapter = onCreateContactAdapter();
		 mGroupAdapter = onCreateGroupAdapter();
		LetterSortAdpaterWrapper sortAdpater = new LetterSortAdpaterWrapper()
				.addAdapter(mContactAdapter);
		sortAdpater.setSectionAdapter(new LetterSectionAdapter());
		mLetterSortAdapter = sortAdpater;
		return mLetterSortAdapter;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		// The label changes only while the search view is visible. The count is read after
		// super.onTextChanged has run. Example: text that leaves 0 rows shows the no-result
		// message, and one row or more hides the label.
		if (mViewSearch != null && mViewSearch.getVisibility() == View.VISIBLE) {
			if (mLetterSortAdapter.getCount() == 0) {
				mTextViewNoResult.setVisibility(View.VISIBLE);
				mTextViewNoResult.setText(R.string.addressbooks_no_result);
			}else {
				mTextViewNoResult.setVisibility(View.GONE);
			}
		}
	}

}
