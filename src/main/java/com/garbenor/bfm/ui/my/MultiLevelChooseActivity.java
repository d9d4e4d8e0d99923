/*
 * Shows a chooser whose root level lists groups fetched from the URL in the intent and whose next
 * level lists a chosen group's children. A MultiLevelGetRunner registered under the intent's event
 * code serves both levels and fills the static mGroups list. onSingleItemSelect reads mGroups to
 * prefix the parent group name before returning the item. The "data" extra is the preselected id
 * that both adapters highlight, and mGroups is cleared in onDestroy.
 */
package com.garbenor.bfm.ui.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.extention.multilevel.MultiLevelActivityPlugin;
import com.garbenor.extention.multilevel.MultiLevelAdapterCreator;
import com.garbenor.extention.multilevel.OnSingleSelectListener;
import com.garbenor.extention.multilevel.UIProvider;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class MultiLevelChooseActivity extends XBaseActivity implements 
		MultiLevelAdapterCreator<ChooseItem> ,OnSingleSelectListener<ChooseItem>{
	
	/**
	 * A root-level entry whose JSON carries a "child" array, parsed into ChooseItem objects
	 * through the annotation.
	 */
	private static class ChooseItemGroup extends ChooseItem{

		private static final long serialVersionUID = 1L;

		public ChooseItemGroup(String id) {
			super(id);
		}
		
		@JsonAnnotation(listItem=ChooseItem.class)
		List<ChooseItem> child = new ArrayList<ChooseItem>();
		
		@Override
		public boolean isGroup() {
			return true;
		}
		
		/**
		 * Checks direct children only, by id equality; a null id matches nothing.
		 */
		@Override
		public boolean hasChild(String id){
			for(ChooseItem item : child){
				if(item.getId().equals(id)){
					return true;
				}
			}
			return false;
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleText = getIntent().getStringExtra("title");
		ba.mActivityLayoutId = R.layout.activity_multilevel;
	}
	
	
	private static class ViewHolder{
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
	}
	
	/**
	 * Adapter for the root level: a group containing the preselected id is drawn with the pressed
	 * colour, and every other row gets the normal selector.
	 */
	private static class MultiLevelAdapter extends SetBaseAdapter<ChooseItem>{
		
		private String mSelectId;
		
		public MultiLevelAdapter(String selectId) {
			mSelectId = selectId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHolder.class,convertView,parent.getContext(),R.layout.adapter_infoitem_mul);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			ChooseItem item = (ChooseItem) getItem(position);
			holder.mTextViewName.setText(item.name);
			// The background is set on every branch because convertView is recycled; skipping a
			// branch would let a reused row keep another row's highlight.
			if(item.isGroup()){
				if(item.hasChild(mSelectId)){
					convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white_pressed));
				}else{
					convertView.setBackgroundResource(R.drawable.selector_chooseitem);
				}
			}else{
				convertView.setBackgroundResource(R.drawable.selector_chooseitem);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Static so the static runner can fill it and the activity can read it; it holds the last
	 * parsed root list across requests until onDestroy.
	 */
	private static List<ChooseItemGroup> mGroups;
	
	private static class MultiLevelGetRunner extends SimpleGetListRunner{

		public MultiLevelGetRunner(String url, Class<?> itemClass) {
			super(url, itemClass);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			// An empty id asks for the root level; any other id names a group whose children are
			// wanted.
			String id = (String) event.getParamAtIndex(0);
			if(!TextUtils.isEmpty(id)){
				// child levels are served from the groups loaded with the root level
				ChooseItemGroup g = null; 
				List<ChooseItemGroup> groups = mGroups;
				// When no root list is held, the whole group list is fetched and cached, so a
				// child request can be answered on its own.
				if(groups == null){
					groups = JsonParseUtils.parseArrays(doPost(event, mUrl, null), "list", ChooseItemGroup.class);
					mGroups = groups;
				}
				for(ChooseItemGroup group : groups){
					if(group.getId().equals(id)){
						g = group;
						break;
					}
				}
				// An unknown id yields an empty list rather than a failed event; id "7" with no
				// group "7" shows an empty level.
				if(g == null){
					event.addReturnParam(new ArrayList<ChooseItem>());
				}else{
					// This is the group's own child list, not a copy.
					event.addReturnParam(g.child);
				}
				event.setSuccess(true);
			}else{
				JSONObject jo = doPost(event, mUrl, null);
				List<ChooseItemGroup> l = null;
				l = JsonParseUtils.parseArrays(jo, "list",ChooseItemGroup.class);
				mGroups = l;
				event.addReturnParam(l);
				event.setSuccess(true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing code falls back to 0; the runner is registered under the same code the plugin
		// loads with, so requests for both levels reach it.
		int code = getIntent().getIntExtra("code", 0);
		mEventManager.registerEventRunner(code, new MultiLevelGetRunner(getIntent().getStringExtra("url"), ChooseItem.class));
		
		MultiLevelActivityPlugin plugin = new MultiLevelActivityPlugin<ChooseItem>(ChooseItem.class)
									            							.setLoadEventCode(code)
									            							.setAdapterCreator(this)
									            							.setSingleSelectListener(this)
									            							.setUIProvider(new UIProvider(){
									            								@Override
									            								public void setLevelBackground(MultiLevelActivityPlugin plugin, View view) {
									            									view.setBackgroundColor(getResources().getColor(R.color.bg_color));
									            								};
									            								@Override
									            								public void initLevelListView(
									            										MultiLevelActivityPlugin plugin,
									            										String id, ListView lv) {
									            									// The root level keeps the provider's default list
									            									// styling; deeper levels get a flat grey selector
									            									// and a thin divider.
									            									if(plugin.isRootLevel(id)){
									            										super.initLevelListView(plugin, id,lv);
									            									}else{
									            										// ColorDrawable reads these ints as ARGB, so they
									            										// carry a full alpha byte.
									            										lv.setSelector(new ColorDrawable(0xffd9d9d9));
									            										lv.setDivider(new ColorDrawable(0xfff0f0f0));
									            									    lv.setDividerHeight(SystemUtils.dipToPixel(MultiLevelChooseActivity.this, 0.5f));
									            									    lv.setCacheColorHint(0);
									            									}
									            								}
									            								@Override
									            								public void addLevel(
									            										MultiLevelActivityPlugin plugin,
									            										View levelView) {
									            									
									            								}
									            								@Override
									            								public boolean removeLastLevel(
									            										MultiLevelActivityPlugin plugin) {
									            									return false;
									            								}
									            								
									            							});
		registerPlugin(plugin);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGroups = null;
	}
	
	@Override
	public SetBaseAdapter<ChooseItem> onCreateSetAdapter(String id) {
		// The root level uses MultiLevelAdapter to highlight the group holding the preselected id;
		// child levels use ChooseListActivity's item adapter with the same id.
		return TextUtils.isEmpty(id) ? new MultiLevelAdapter(getIntent().getStringExtra("data"))
									 : new ChooseListActivity.ItemAdapter().setSelectId(getIntent().getStringExtra("data"));
	}

	@Override
	public BaseAdapter onCreateListAdapter(String id,SetBaseAdapter<ChooseItem> setAdapter) {
		return null;
	}

	@Override
	public void onSingleItemSelect(ChooseItem item) {
		Intent intent = new Intent();
		// If mGroups is empty or no group matches parent_id, the name is returned unchanged; a
		// match turns item "B" under group "A" into "A-B".
		if(mGroups!=null){
			// prefix the name of the parent group
			for(ChooseItemGroup group : mGroups){
				if(group.getId().equals(item.parent_id)){
					item.name = group.name + "-" + item.name;
					break;
				}
			}
		}
		// The renamed item goes back to the caller as the "result" extra with RESULT_OK, then this
		// screen closes.
		intent.putExtra("result", item);
		setResult(RESULT_OK, intent);
		finish();
	}
}
