/*
 * Wires a search title bar when attached to an activity: the cancel view finishes the activity and
 * the search field gets a clear button.
 */
package com.garbenor.extention.search;

import android.view.View;
import android.widget.EditText;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XBaseActivity;
import com.garbenor.extention.R;

public class SearchBarTitleActivityPlugin extends ActivityPlugin<XBaseActivity> implements View.OnClickListener{

	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		activity.findViewById(R.id.tvCancel).setOnClickListener(this);
		EditText etSearch = (EditText) activity.findViewById(R.id.etSearch);
		View x = activity.findViewById(R.id.ivClean);
		// The helper stays alive through the listeners it registers on the two views.
		new EditTextClearHelper(etSearch, x);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvCancel) {
			mActivity.finish();
		}
	}

}
