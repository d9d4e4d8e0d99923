/*
 * Shows a pull-to-refresh list of ChooseItem entries loaded from a URL and returns the tapped one
 * to the caller. The launching intent supplies the event code, URL, title and currently selected
 * id under "code", "url", "title" and "data". The code links the list runner to the refresh plugin
 * that triggers loading.
 */
package com.garbenor.bfm.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

public class ChooseListActivity extends PullToRefreshActivity{

	private ItemAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "code" extra defaults to 0, which then serves as both the runner's and the
		// plugin's event code.
		int code = getIntent().getIntExtra("code",0);
		String url = getIntent().getStringExtra("url");
		getListView().setDivider(getResources().getDrawable(R.drawable.gen_line));
		mEventManager.registerEventRunner(code, new SimpleGetListRunner(url,ChooseItem.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter).setLoadEventCode(code));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleText = getIntent().getStringExtra("title");
	}


	@Override
	public ListAdapter onCreateAdapter() {
		// The id from "data" marks which row is drawn as selected; without that extra, no row
		// matches.
		mAdapter = new ItemAdapter().setSelectId(getIntent().getStringExtra("data"));
		return mAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, Object object, View view) {
		super.onItemClick(listView, object, view);
		// Taps on anything other than a ChooseItem leave the screen open.
		if(object instanceof ChooseItem){
			ChooseItem ci = (ChooseItem) object;
			Intent data = new Intent();
			// The chosen item is returned whole under "result" with RESULT_OK, and the screen
			// closes.
			data.putExtra("result", ci);
			setResult(Activity.RESULT_OK,data);
			finish();
		}
	}

	static class ItemAdapter extends SetBaseAdapter<ChooseItem>{

		private String mSelectId;
		
		public ItemAdapter setSelectId(String id){
			mSelectId = id;
			return this;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_infoitem_simple);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tvName);
			ChooseItem item = (ChooseItem) getItem(position);
			// Both branches set a background because rows are recycled; without the else branch, a
			// reused row would keep an earlier highlight.
			if (item.getId().equals(mSelectId)) {
				convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white_pressed));
			}else{
				convertView.setBackgroundResource(R.drawable.selector_chooseitem);
			}
			tv.setText(item.name);
			return convertView;
		}
		
	}

}
