/*
 * Shows a red packet's detail as a list with a header section and a claimer section. It takes the
 * received amount and packet id from the intent and requests "/red/detail" with that id. The one
 * response fills the header through updateUi and replaces the claimer rows. Pull-to-refresh is
 * off, so the list is loaded once.
 */
package com.garbenor.bfm.ui.im;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.SystemUtils;

public class GroupRedpacketsDetailActivity extends PullToRefreshActivity{
	
	private GroupRedTopAdapter mGroupRedTopAdapter;
	private GroupRedUserAdapter mGroupRedUserAdapter;
	
	private String mReceiveMoney;
	private String mRId;
	private GroupRedpacketsDetail mDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads mRId before the request below uses it.
		getBundle();
		initView();
		// The packet id is sent under the HTTP key "id", and the response is parsed into
		// GroupRedpacketsDetail.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GroupRedpacketsDetail, new SimpleGetDetailRunner("/red/detail", GroupRedpacketsDetail.class).setIdHttpKey("id"));
		pushEvent(BFMEventCode.HTTP_GroupRedpacketsDetail, mRId);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
		ba.mTitleTextStringId = R.string.im_red_detail_title;
		ba.mAddBackButton = true;
	}
	
	public static void startActivity(Activity activity,String receiveMoney,String rid){
		Bundle bundle = new Bundle();
		bundle.putString("receive_money", receiveMoney);
		bundle.putString("rid", rid);
		SystemUtils.launchActivity(activity, GroupRedpacketsDetailActivity.class, bundle);
	}
	
	private void getBundle() {
		mReceiveMoney = getIntent().getStringExtra("receive_money");
		mRId = getIntent().getStringExtra("rid");
	}
	
	private void initView() {
		// Refresh is disabled, so the only data load is the push in onCreate.
		disableRefresh();
		setIsCreateRefresh(false);
		RelativeLayout titleLayout = getViewTitle();
		titleLayout.setBackgroundColor(getResources().getColor(R.color.redpackets_red));
		TextView title = getTextViewTitle();
		title.setTextColor(Color.WHITE);
		TextView button = (TextView) getButtonBack();
		button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_backicon_white, 0, 0, 0);
		
		// Hides the title's divider line, leaving the red title bar without it.
		ImageView line = (ImageView) titleLayout.findViewById(R.id.viewTitleLine);
		line.setVisibility(View.GONE);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The header adapter is added first so its single row sits above the claimer rows.
		SectionAdapter sectionAdapter= new SectionAdapter();
		mGroupRedTopAdapter = new GroupRedTopAdapter(this);
		mGroupRedUserAdapter = new GroupRedUserAdapter(this);
		sectionAdapter.addSection(mGroupRedTopAdapter);
		sectionAdapter.addSection(mGroupRedUserAdapter);
		return sectionAdapter;
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if (BFMEventCode.HTTP_GroupRedpacketsDetail == evt.getEventCode()) {
			if (evt.isSuccess()) {
				mDetail = evt.findReturnParam(GroupRedpacketsDetail.class);
				// On failure or a null result nothing is updated, and the header keeps its
				// unfilled layout.
				if (mDetail != null) {
					mGroupRedTopAdapter.updateUi(mDetail,mReceiveMoney);
					// The claimer rows are replaced wholesale with the detail's list.
					mGroupRedUserAdapter.replaceAll(mDetail.list);
				}
			}
		}
	}

}
