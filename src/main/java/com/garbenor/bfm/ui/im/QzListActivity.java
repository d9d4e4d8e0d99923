/*
 * Lists the chat groups tied to one activity, whose id comes from the launching intent's "id"
 * extra, in two labelled sections: activity groups above business groups. Each resume or pull-down
 * sends the list request with that id, and onEventRunEnd splits the result by type and membership
 * to fill two QzListAdapters, each wrapped in a LabelListAdapter under one SectionAdapter. Tapping
 * a row opens the chat, shows a toast or shows a dialog, depending on the public, member and full
 * flags. A row's join button, or the join dialog, sends the join request, and a successful join
 * triggers a fresh list request.
 */
package com.garbenor.bfm.ui.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.LabelListAdapter;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.ui.ActivityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QzListActivity extends PullToRefreshActivity implements View.OnClickListener, LabelListAdapter.OnListItemClickListener{

	/**
	 * Read once in onCreate and sent as activity_id on every list request; it is null if the
	 * intent has no "id" extra.
	 */
	private String mActivityId;
	
	/**
	 * Each dialog field holds the most recently built dialog of that kind, and
	 * DialogBtnClickListener compares the clicked dialog against these fields by identity to
	 * decide what a button does.
	 */
	private BFMDialog mDialogNotice;
	private BFMDialog mDialogJoin;
	private BFMDialog mDialogJoinConfirm;
	
	/**
	 * The QzListAdapters hold the rows, while the LabelListAdapters add a title above them and are
	 * the objects that get shown, hidden and notified.
	 */
	private QzListAdapter mActivityQzListAdapter;
	private QzListAdapter mBusinessQzListAdapter;
	private LabelListAdapter mActivitySectionAdapter;
	private LabelListAdapter mBusinessSectionAdapter;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.activity_qz_list;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_rank;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The order in which sections are added fixes their order on screen, and both sections
		// report row clicks to this activity.
		SectionAdapter sectionAdapter = new SectionAdapter();
		
		mActivityQzListAdapter = new QzListAdapter(this, this);
		mActivitySectionAdapter = new LabelListAdapter(this, 
				getString(R.string.activity_qz_list_label_name_activity), mActivityQzListAdapter);
		mActivitySectionAdapter.setTitleTextPadding(10, 5, 0, 5);
		mActivitySectionAdapter.setItemClickListener(this);
		
		mBusinessQzListAdapter = new QzListAdapter(this, this);
		mBusinessSectionAdapter = new LabelListAdapter(this, 
				getString(R.string.activity_qz_list_label_name_business), mBusinessQzListAdapter);
		mBusinessSectionAdapter.setTitleTextPadding(10, 5, 0, 5);
		mBusinessSectionAdapter.setItemClickListener(this);
		
		sectionAdapter.addSection(mActivitySectionAdapter);
		sectionAdapter.addSection(mBusinessSectionAdapter);
		
		return sectionAdapter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivityId = getIntent().getStringExtra("id");
		
		// Runners must be registered before the first push; onResume runs after onCreate, so the
		// list request made there finds its runner.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_QzActivityList, 
				new SimpleGetListRunner("/qz/activitylist",QzList.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_QzJoin, new SimpleRunner("/qz/join"));
		
		setNoResultTextId(R.string.activity_qz_list_no_qz);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume reloads membership flags after returning from any other
		// screen, such as a chat launched from a row.
		pushEventRefresh(BFMEventCode.HTTP_QzActivityList, onCreateRequestParams());
	}
	
	private Object onCreateRequestParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("activity_id", mActivityId);
		return map;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		pushEventRefresh(BFMEventCode.HTTP_QzActivityList, onCreateRequestParams());
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qz_list_join) {
			// The tag is the group id that QzListAdapter sets when it attaches this listener to
			// the join button; dialog 3 asks for confirmation before joining.
			String qz_id = (String) v.getTag();
			showDialog(3, qz_id);
		}
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, Object item, int position) {
		// Non-public groups only show notice dialog 1. Public groups the user belongs to open chat
		// type 3, full ones show a toast, and the rest ask through dialog 2. The flags are strings
		// compared with equals, so a null is_public throws.
		QzList ql = (QzList) item;
		if (ql.is_public.equals("1")) {
			if (ql.is_member.equals("1")) {
				ActivityType.launchChatActivity(this, 3, ql.getId(), ql.name);
			} else {
				if (ql.is_full) {
					mToastManager.show(R.string.activity_qz_list_full_toast);
				} else {
					showDialog(2, ql.getId());
				}
			}
		} else {
			showDialog(1, "");
		}
	}
	
	/**
	 * A new dialog is built on every call and replaces the field's earlier one of the same number;
	 * numbers other than 1, 2 or 3 show nothing, and qz_id is used only by dialogs 2 and 3.
	 */
	private void showDialog(int dialog_num, String qz_id) {
		if (dialog_num == 1) {
			mDialogNotice = new BFMDialog(this);
			mDialogNotice.setCanceledOnTouchOutside(true);
			mDialogNotice.setMessage(R.string.activity_qz_list_join_dialog1);
			mDialogNotice.setPositiveButton(getString(R.string.btn_sure), new DialogBtnClickListener());
			mDialogNotice.show();
		} else if (dialog_num == 2) {
			mDialogJoin = new BFMDialog(this);
			mDialogJoin.setCanceledOnTouchOutside(true);
			mDialogJoin.setMessage(R.string.activity_qz_list_join_dialog2);
			mDialogJoin.setPositiveButton(getString(R.string.btn_sure), new DialogBtnClickListener(qz_id));
			mDialogJoin.setNegativeButton(getString(R.string.btn_cancel), new DialogBtnClickListener(qz_id));
			mDialogJoin.show();
		} else if (dialog_num == 3) {
			mDialogJoinConfirm = new BFMDialog(this);
			mDialogJoinConfirm.setCanceledOnTouchOutside(true);
			mDialogJoinConfirm.setMessage(R.string.activity_qz_list_join_dialog3);
			mDialogJoinConfirm.setPositiveButton(getString(R.string.btn_sure), new DialogBtnClickListener(qz_id));
			mDialogJoinConfirm.setNegativeButton(getString(R.string.btn_cancel), new DialogBtnClickListener(qz_id));
			mDialogJoinConfirm.show();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isSuccess()) {
			if (event.getEventCode() == BFMEventCode.HTTP_QzActivityList) {
				// The runner was registered with QzList.class, so index 0 holds the parsed list of
				// groups.
				List<QzList> list = (List<QzList>) event.getReturnParamAtIndex(0);
				// On an empty result both sections are hidden, so no earlier rows remain visible.
				if (!list.isEmpty()) {
					List<QzList> activityGroups = new ArrayList<QzList>();
					List<QzList> businessGroups = new ArrayList<QzList>();
					List<QzList> joinedActivityGroups = new ArrayList<QzList>();
					List<QzList> otherActivityGroups = new ArrayList<QzList>();
					List<QzList> joinedBusinessGroups = new ArrayList<QzList>();
					List<QzList> otherBusinessGroups = new ArrayList<QzList>();
					// split by type ("1" activity, "2" business), groups the user is a member of first
					for (QzList qz : list) {
						// Items whose type is neither "1" nor "2", or whose is_member is neither
						// "1" nor "0", land in no list and are not shown. Example: A (type 1,
						// member 0), B (type 1, member 1) and C (type 3) give an activity section
						// of B then A, and C is dropped.
						if (qz.type.equals("1")) {
							if (qz.is_member.equals("1")) {
								joinedActivityGroups.add(qz);
							} else if (qz.is_member.equals("0")) {
								otherActivityGroups.add(qz);
							}
						} else if (qz.type.equals("2")) {
							if (qz.is_member.equals("1")) {
								joinedBusinessGroups.add(qz);
							} else if (qz.is_member.equals("0")) {
								otherBusinessGroups.add(qz);
							}
						}
					}
					activityGroups.addAll(joinedActivityGroups);
					activityGroups.addAll(otherActivityGroups);
					businessGroups.addAll(joinedBusinessGroups);
					businessGroups.addAll(otherBusinessGroups);
					// Each section is hidden on its own when it gets no rows, so a result with
					// only business groups shows only the business label and its rows.
					if (activityGroups.isEmpty()) {
						mActivitySectionAdapter.setIsShow(false);
					} else {
						mActivitySectionAdapter.setIsShow(true);
						mActivityQzListAdapter.replaceAll(activityGroups);
						mActivitySectionAdapter.notifyDataSetChanged();
					}
					if (businessGroups.isEmpty()) {
						mBusinessSectionAdapter.setIsShow(false);
					} else {
						mBusinessSectionAdapter.setIsShow(true);
						mBusinessQzListAdapter.replaceAll(businessGroups);
						mBusinessSectionAdapter.notifyDataSetChanged();
					}
				} else {
					mActivitySectionAdapter.setIsShow(false);
					mBusinessSectionAdapter.setIsShow(false);
					showNoResultView();
				}
			} else if (event.getEventCode() == BFMEventCode.HTTP_QzJoin) {
				// Reloading after a successful join moves the joined group to the top of its
				// section, where the adapter hides its join button.
				pushEventRefresh(BFMEventCode.HTTP_QzActivityList, onCreateRequestParams());
				mToastManager.show(R.string.activity_qz_list_join_toast);
			}
		}
	}
	
	/**
	 * One listener class serves all three dialogs; the no-argument constructor is for the notice
	 * dialog, which needs no group id.
	 */
	private class DialogBtnClickListener implements DialogInterface.OnClickListener {
		
		String qz_id;
		
		DialogBtnClickListener() {
		}

		DialogBtnClickListener(String qz_id) {
			this.qz_id = qz_id;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissal is explicit for the positive button of dialog 1 and the negative buttons
			// of dialogs 2 and 3; a positive click on dialogs 2 or 3 only sends the join request.
			if (dialog == mDialogNotice) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
				}
			} else if (dialog == mDialogJoin) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					joinQzRequest(qz_id);
				} else {
					dialog.dismiss();
				}
			} else if (dialog == mDialogJoinConfirm) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					joinQzRequest(qz_id);
				} else {
					dialog.dismiss();
				}
			}
		}
	}
	
	private void joinQzRequest(String qz_id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("qz_id", qz_id);
		// The result arrives in onEventRunEnd under HTTP_QzJoin.
		pushEventNoProgress(BFMEventCode.HTTP_QzJoin, map);
	}
}
