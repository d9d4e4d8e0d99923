/*
 * Collects advanced-search filters and opens the result screen with them. Type and last-active
 * time are picked from two rows of text views where exactly one is selected, while VIP status, age
 * range and career are picked from list dialogs. onCreate requests the career list, and only when
 * that request ends, whether it succeeds or fails, does setAdvacedSearch bind the views and attach
 * the shared click listener. Every click first passes checkVip. On submit, buildSearchParams turns
 * the selected views and the shown texts back into codes through mViewToString, mAgeToString and
 * mCareerList.
 */
package com.garbenor.bfm.ui.recentchat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.ui.my.ChooseItem;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdvancedSearchActivity extends XBaseActivity {

	public AdvancedSearchActivity() {

	}

	private TextView mTextViewTypeAll;
	private TextView mTextViewTypeWoman;
	private TextView mTextViewTypeMan;
	private TextView mTextViewTypeRichWoman;
	private TextView mTextViewTypeRich;
	/**
	 * Holds the five type views so a click can clear all of them and select only the tapped one;
	 * buildSearchParams reads the selection from here.
	 */
	private List<TextView> mListTypeView = new ArrayList<TextView>();

	private TextView mTextViewTimeAll;
	private TextView mTextViewTime15min;
	private TextView mTextViewTime60min;
	private TextView mTextViewTime1day;
	private TextView mTextViewTime3day;
	private List<TextView> mListTimeView = new ArrayList<TextView>();

	private LinearLayout mLinearRoot;

	private LinearLayout mLinearVip;
	private LinearLayout mLinearAge;
	private LinearLayout mLinearCarrer;

	private TextView mTextViewVip;
	private TextView mTextViewAge;
	private TextView mTextViewCareer;

	private TextView mTextViewSubmit;

	private List<ChooseItem> mCareerList;

	/**
	 * Passed to createDialog to choose which text view receives the picked entry.
	 */
	private final int VIP_DIALOG = 0;
	private final int AGE_DIALOG = 1;
	private final int CAREER_DIALOG = 2;
	
	/**
	 * Maps each type view and each time view to the code sent to the server. Codes repeat across
	 * the two groups ("0" for both "all" views), so lookups must stay within one group's list.
	 */
	private HashMap<View, String> mViewToString = new HashMap<View, String>();
	/**
	 * Maps each age label to its position as a string, so the shown age text can be turned into
	 * age_type.
	 */
	private HashMap<String, String> mAgeToString = new HashMap<String, String>(); 

	private View.OnClickListener mAdvancedSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// checkVip runs before the root-id test, so a tap on the root container still shows
			// the VIP prompt to a non-VIP user but otherwise does nothing.
			if (checkVip() && R.id.ll_root != id) {
				if (R.id.tv_type_all == id || R.id.tv_type_man == id || R.id.tv_type_woman == id
						|| R.id.tv_type_richman == id || R.id.tv_type_richwoman == id) {
					// Clearing every view first and then marking the tapped one keeps exactly one
					// selected view per group, which is the one buildSearchParams reports.
					for (TextView v1 : mListTypeView) {
						v1.setSelected(false);
						v1.setTextColor(getResources().getColor(R.color.text_black_2));
					}
					for (TextView v1 : mListTypeView) {
						if (v1.getId() == id) {
							v1.setSelected(true);
							v1.setTextColor(getResources().getColor(R.color.white));
						}
					}
				} else if (R.id.tv_time_all == id || R.id.tv_time_15min == id || R.id.tv_time_60min == id
						|| R.id.tv_time_1day == id || R.id.tv_time_3day == id) {
					for (TextView v2 : mListTimeView) {
						v2.setSelected(false);
						v2.setTextColor(getResources().getColor(R.color.text_black_2));
					}
					for (TextView v2 : mListTimeView) {
						if (v2.getId() == id) {
							v2.setSelected(true);
							v2.setTextColor(getResources().getColor(R.color.white));
						}
					}
				} else if (R.id.ll_vip == id) { //选择用户类型
					// These three texts must match the strings buildSearchParams compares against
					// to derive is_vip.
					String strs[] = { getString(R.string.choose_type_all), getString(R.string.choose_type_vip),
							getString(R.string.choose_type_none_vip) };

					List<String> list = Arrays.asList(strs);

					createDialog(list, VIP_DIALOG);
				} else if (R.id.ll_age == id) { //选择年龄范围
					// Split the same way as in setAdvacedSearch, so each label shown here is a key
					// of mAgeToString.
					String ages = getString(R.string.age_range);
					String strs[] = ages.split(",");
					List<String> list = Arrays.asList(strs);

					createDialog(list, AGE_DIALOG);
				} else if (R.id.ll_career == id) { //选择职业
					// Without a loaded career list the tap opens nothing.
					if (mCareerList != null && mCareerList.size() > 0) {
						List<String> list = new ArrayList<String>();
						for (ChooseItem ci : mCareerList) {
							list.add(ci.name);
						}
						createDialog(list, CAREER_DIALOG);
					}
				} else if (R.id.tv_submit == id) { //提交
					HashMap<String, String> params = buildSearchParams();
					
					// career_id is missing when the career list never loaded or when the shown
					// career text matches no item name. Either case blocks the search with a
					// toast.
					if (TextUtils.isEmpty(params.get("career_id"))) {
						Toast.makeText(AdvancedSearchActivity.this, R.string.advanced_search_null_career,
								Toast.LENGTH_SHORT).show();
					} else {
						Bundle bundle = new Bundle();
						// The HashMap goes through the bundle as a Serializable under "params",
						// the key the result screen reads.
						bundle.putSerializable("params", params);
						SystemUtils.launchActivity(AdvancedSearchActivity.this, AdvancedSearchResultActivity.class, bundle);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner is registered before pushEvent so the event has a handler; is_search=1 is
		// sent with the career request.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetCareerList,
				new SimpleGetListRunner("/user/career", ChooseItem.class));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("is_search","1");
		pushEvent(BFMEventCode.HTTP_GetCareerList, params);

	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.advanced_search;
		ba.mActivityLayoutId = R.layout.activity_advanced_search;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		if (event.getEventCode() == BFMEventCode.HTTP_GetCareerList) {
			if (event.isSuccess()) {
				List<ChooseItem> list = (List<ChooseItem>) event.getReturnParamAtIndex(0);
				// An empty or null result leaves mCareerList as it was, null on first load.
				if (list != null && list.size() > 0) {
					mCareerList = list;
				}
			}
			// Called on failure too, so the form still works, but with no career list every submit
			// hits the null-career toast.
			setAdvacedSearch();
		}
	}

	private void setAdvacedSearch() {
		mLinearRoot = (LinearLayout) findViewById(R.id.ll_root);

		mTextViewTypeAll = (TextView) findViewById(R.id.tv_type_all);
		mTextViewTypeWoman = (TextView) findViewById(R.id.tv_type_woman);
		mTextViewTypeMan = (TextView) findViewById(R.id.tv_type_man);
		mTextViewTypeRichWoman = (TextView) findViewById(R.id.tv_type_richwoman);
		mTextViewTypeRich = (TextView) findViewById(R.id.tv_type_richman);

		mListTypeView.add(mTextViewTypeAll);
		mListTypeView.add(mTextViewTypeWoman);
		mListTypeView.add(mTextViewTypeMan);
		mListTypeView.add(mTextViewTypeRich);
		mListTypeView.add(mTextViewTypeRichWoman);
		
		// Type codes: all 0, man 1, woman 2, rich 3, rich woman 4. The list order above does not
		// affect these codes.
		mViewToString.put(mTextViewTypeAll, "0");
		mViewToString.put(mTextViewTypeMan, "1");
		mViewToString.put(mTextViewTypeWoman, "2");
		mViewToString.put(mTextViewTypeRich, "3");
		mViewToString.put(mTextViewTypeRichWoman, "4");

		mTextViewTimeAll = (TextView) findViewById(R.id.tv_time_all);
		mTextViewTime15min = (TextView) findViewById(R.id.tv_time_15min);
		mTextViewTime60min = (TextView) findViewById(R.id.tv_time_60min);
		mTextViewTime1day = (TextView) findViewById(R.id.tv_time_1day);
		mTextViewTime3day = (TextView) findViewById(R.id.tv_time_3day);

		mListTimeView.add(mTextViewTimeAll);
		mListTimeView.add(mTextViewTime15min);
		mListTimeView.add(mTextViewTime60min);
		mListTimeView.add(mTextViewTime1day);
		mListTimeView.add(mTextViewTime3day);
		
		// Time codes are minutes: 1440 is 24 × 60 and 4320 is 3 × 1440.
		mViewToString.put(mTextViewTimeAll, "0");
		mViewToString.put(mTextViewTime15min, "15");
		mViewToString.put(mTextViewTime60min, "60");
		mViewToString.put(mTextViewTime1day, "1440");
		mViewToString.put(mTextViewTime3day, "4320");
		
		String ages = getString(R.string.age_range);
		String strs[] = ages.split(",");
		
		List<String> list = Arrays.asList(strs);
		// Index becomes the code, e.g. a resource "a,b,c" maps a to "0", b to "1" and c to "2".
		for (int i = 0; i < list.size(); i++) {
			mAgeToString.put(list.get(i), String.valueOf(i));
		}
		
		mTextViewTypeAll.setTextColor(Color.WHITE);
		mTextViewTimeAll.setTextColor(Color.WHITE);
		// Starting with both "all" views selected means buildSearchParams always finds a level_id
		// and a last_time.
		mTextViewTypeAll.setSelected(true);
		mTextViewTimeAll.setSelected(true);

		mLinearVip = (LinearLayout) findViewById(R.id.ll_vip);
		mLinearAge = (LinearLayout) findViewById(R.id.ll_age);
		mLinearCarrer = (LinearLayout) findViewById(R.id.ll_career);
		mTextViewVip = (TextView) findViewById(R.id.tv_vip);
		mTextViewAge = (TextView) findViewById(R.id.tv_age);
		mTextViewCareer = (TextView) findViewById(R.id.tv_career);
		mTextViewSubmit = (TextView) findViewById(R.id.tv_submit);

		// Showing the first career as the default lets a submit without opening the career dialog
		// still resolve a career_id.
		if (mCareerList != null) {
			mTextViewCareer.setText(mCareerList.get(0).name);
		}

		for (TextView v : mListTypeView) {
			v.setOnClickListener(mAdvancedSearchListener);
		}
		for (TextView v : mListTimeView) {
			v.setOnClickListener(mAdvancedSearchListener);
		}

		mLinearRoot.setOnClickListener(mAdvancedSearchListener);

		mLinearVip.setOnClickListener(mAdvancedSearchListener);
		mLinearAge.setOnClickListener(mAdvancedSearchListener);
		mLinearCarrer.setOnClickListener(mAdvancedSearchListener);
		mTextViewSubmit.setOnClickListener(mAdvancedSearchListener);
	}

	/**
	 * Reads is_vip from the local user's cached vCard. For a non-VIP user it returns false at once
	 * and shows a yes/no dialog whose positive button opens the VIP center; the blocked click is
	 * not replayed afterwards.
	 */
	private boolean checkVip() {
		boolean result = false;
		User user = (User) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		if (user.is_vip) {
			result = true;
		} else {
			showYesNoDialog(R.string.btn_sure, R.string.advanced_search_dialog, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						SystemUtils.launchActivity(AdvancedSearchActivity.this, VIPCenterActivity.class);
					}
				}
			});
		}
		return result;
	}
	
	private HashMap<String, String> buildSearchParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		
		String level_id;
		// Only the selected view in the group writes level_id.
		for (TextView tv : mListTypeView) {
			if (tv.isSelected()) {
				level_id = mViewToString.get(tv);
				params.put("level_id", level_id);
			}
		}
		
		String last_time;
		for (TextView tv : mListTimeView) {
			if (tv.isSelected()) {
				last_time = mViewToString.get(tv);
				params.put("last_time", last_time);
			}
		}
		
		// is_vip comes from comparing the shown text with the dialog's strings: all gives 0, VIP
		// gives 1, non-VIP gives 2. If the text matches none of them, no is_vip is put.
		if (getString(R.string.choose_type_all).equals(mTextViewVip.getText().toString())) {
			params.put("is_vip", "0");
		} else if (getString(R.string.choose_type_vip).equals(mTextViewVip.getText().toString())) {
			params.put("is_vip", "1");
		} else if (getString(R.string.choose_type_none_vip).equals(mTextViewVip.getText().toString())) {
			params.put("is_vip", "2");
			
		}
		
		// A text that is not an age label yields null, and HashMap stores that null as age_type.
		String age_type = mAgeToString.get(mTextViewAge.getText().toString());
		params.put("age_type", age_type);
		
		if (mCareerList != null) {
			// Careers are matched by display name; if two items share a name, the later one's id
			// wins.
			for (ChooseItem ci : mCareerList) {
				if (ci.name.equals(mTextViewCareer.getText().toString())) {
					params.put("career_id", ci.getId());
				}
			}
		}
		return params; 
	}

	/**
	 * The tapped index i points into the same list the adapter shows, so list.get(i) is the picked
	 * text. Dismissing the dialog by an outside touch leaves the text unchanged.
	 */
	private void createDialog(final List<String> list, final int type) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.choose_list_item, list);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (type == VIP_DIALOG) {
					mTextViewVip.setText(list.get(i));
				} else if (AGE_DIALOG == type) {
					mTextViewAge.setText(list.get(i));
				} else if (CAREER_DIALOG == type) {
					mTextViewCareer.setText(list.get(i));
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
